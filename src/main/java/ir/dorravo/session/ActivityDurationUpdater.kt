/*
 * Maps each activity name it receives to a Completable that waits for the lifecycle to be ready
 * and then calls finishActivity for that name.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Function

internal class ActivityDurationUpdater<T, R>(val sessionController: SessionManager) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        val activityName = t as String
        // Success and error are each logged, and the flags are cleared in either case.
        // onErrorComplete turns any failure into completion, so the returned Completable never
        // errors.
        return sessionController.metrixLifecycle.waitForReady().andThen(sessionController.finishActivity(activityName))
            .doOnComplete(ActivityDurationLogger(this))
            .doOnError(ActivityDurationErrorLogger<Any?>(this))
            .doFinally(ActivityFlagClearer(this))
            .onErrorComplete()
    }
}

/*
 * Maps each activity name it receives to a Completable that waits for the lifecycle to be ready
 * and then runs ActivityStartTask for that name.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class SessionFlowUpdater<T, R>(val sessionController: SessionManager) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        val activityName = t as String
        // fromCallable defers ActivityStartTask until subscription and until after waitForReady.
        // Failures are logged and then swallowed by onErrorComplete, while ActivityFlagSetter runs
        // either way.
        return sessionController.metrixLifecycle.waitForReady().andThen(
            Completable
                .fromCallable(ActivityStartTask<Any>(sessionController, activityName))
        )
            .doOnComplete(SessionFlowUpdateLogger(this))
            .doOnError(SessionFlowErrorLogger<Any?>(this))
            .doFinally(ActivityFlagSetter(this))
            .onErrorComplete()
    }
}

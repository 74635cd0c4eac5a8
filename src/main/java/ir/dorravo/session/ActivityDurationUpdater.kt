package ir.dorravo.session

import io.reactivex.rxjava3.functions.Function

internal class ActivityDurationUpdater<T, R>(val sessionController: SessionManager) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // Input must be a String; finishActivity is called here, before the readiness wait.
        val activityName = t as String
        return sessionController.metrixLifecycle.waitForReady().b(sessionController.finishActivity(activityName))
            .e(ActivityDurationLogger(this))
            .f(ActivityDurationErrorLogger<Any?>(this))
            .d(ActivityFlagClearer(this))
            .l()
    }
}

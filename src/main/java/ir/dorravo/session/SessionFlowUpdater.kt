package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class SessionFlowUpdater<T, R>(val sessionController: SessionManager) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // The input must be the activity name String; any other type throws ClassCastException
        // here.
        val t1 = t as String
        return sessionController.metrixLifecycle.waitForReady().b(
            Completable
                .fromCallable(ActivityStartTask(sessionController, t1))
        )
            .e(SessionFlowUpdateLogger(this))
            .f(SessionFlowErrorLogger<Any?>(this))
            .d(ActivityFlagSetter(this))
            .l()
    }
}

package ir.dorravo.session

import java.util.concurrent.Callable

/**
 * Reports a session stop by passing the current session flow and the last stored pause time to the
 * event manager.
 */
internal class SessionStopTracker<V>(val sessionManager: SessionManager):
    Callable<Any?> {
    override fun call() {
        sessionManager.eventCourier.trackSessionStop(
            sessionManager.sessionFlow,
            sessionManager.activityPauseTime
        )
    }
}

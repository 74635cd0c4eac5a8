/*
 * Action that logs an info message when a session flow update completes, with the session id, the
 * session number and the whole last sessionFlow entry.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.log.MetrixLogger

internal class SessionFlowUpdateLogger(val sessionFlowUpdater: SessionFlowUpdater<*, *>) : Action {
    override fun run() {
        // sessionFlow must be non-empty here, because last() throws on an empty list.
        MetrixLogger.logInfo(
            "Session", "SessionFlow was updated due to activity resume",
            "Session Id" to sessionFlowUpdater.sessionController.sessionIdProvider.sessionId,
            "Session Number" to sessionFlowUpdater.sessionController.sessionIdProvider.sessionNumber,
            "Last Activity" to sessionFlowUpdater.sessionController.sessionFlow.last())
    }
}

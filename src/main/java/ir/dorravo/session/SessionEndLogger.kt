/*
 * Consumer that logs the end of a user session with its id, its number and the whole sessionFlow.
 * The value it receives is ignored.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class SessionEndLogger<T>(val sessionController: SessionManager) : Consumer<Any?> {
    override fun accept(disposable: Any?) {
        MetrixLogger.logInfo(
            "Session", "User session ended",
            "Id" to sessionController.sessionIdProvider.sessionId,
            "Session Number" to sessionController.sessionIdProvider.sessionNumber,
            "Flow" to sessionController.sessionFlow)
    }
}

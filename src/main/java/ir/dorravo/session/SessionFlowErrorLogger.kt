/*
 * Logs a failed session-flow update on activity resume as an error, with the throwable attached as
 * cause. It adds the session id and number and any SessionException extras.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class SessionFlowErrorLogger<T>(val sessionFlowUpdater: SessionFlowUpdater<*, *>) : Consumer<Any?> {
    override fun accept(err: Any?) {
        val err = err as Throwable
        // The whole throwable is passed as the cause here, not only its message. The two session
        // pairs come before any extras.
        MetrixLogger.logErrorWithCause(
            "Session", "Error trying to update session flow on activity resume",
            err,
            *arrayOf<Pair<String, Any?>>(
                "Session Id" to sessionFlowUpdater.sessionController.sessionIdProvider.sessionId,
                "Session Number" to sessionFlowUpdater.sessionController.sessionIdProvider.sessionNumber
                ).plus((err as? SessionException)?.extras ?: arrayOf()))
    }
}

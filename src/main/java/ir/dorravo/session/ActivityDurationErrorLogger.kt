/*
 * Logs a failed activity-duration update as an error under "Session". It adds the current session
 * id and number, followed by the extras of the error when it is a SessionException.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class ActivityDurationErrorLogger<T>(val durationUpdater: ActivityDurationUpdater<*, *>) : Consumer<Any?> {
    override fun accept(err: Any?) {
        val err = err as Throwable
        // Only err.message goes into the text, not the throwable. The two session pairs come first
        // and any extras are appended, then all are spread as varargs.
        MetrixLogger.logError(
            "Session", "Error trying to update activity duration in sessionFlow: ${err.message}",
            *arrayOf<Pair<String, Any?>>(
                "Session Id" to durationUpdater.sessionController.sessionIdProvider.sessionId,
                "Session Number" to durationUpdater.sessionController.sessionIdProvider.sessionNumber
                ).plus((err as? SessionException)?.extras ?: arrayOf()))
    }
}

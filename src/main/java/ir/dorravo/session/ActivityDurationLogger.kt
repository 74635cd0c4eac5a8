/*
 * Action that logs a trace after an activity duration update completes, with the session id, the
 * session number, and the name and duration of the last sessionFlow entry.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.log.MetrixLogger

internal class ActivityDurationLogger(val durationUpdater: ActivityDurationUpdater<*, *>) : Action {
    override fun run() {
        // sessionFlow must hold at least one entry when this runs, because last() throws on an
        // empty list.
        MetrixLogger.logTrace(
            "Session", "Activity duration was updated in the sessionFlow",
            "Session Id" to durationUpdater.sessionController.sessionIdProvider.sessionId,
            "Session Number" to durationUpdater.sessionController.sessionIdProvider.sessionNumber,
            "Activity" to durationUpdater.sessionController.sessionFlow.last().name,
            "Duration" to durationUpdater.sessionController.sessionFlow.last().duration)
    }
}

/*
 * Updates the session flow when an activity resumes. If the flow is empty, a new session begins:
 * the activity is appended and a session start event is stored. If the activity differs from the
 * last entry, it is appended. If it is the same activity resumed again, that entry's timer is
 * restarted.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.core.Completable
import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.SessionStartEvent
import java.util.concurrent.Callable

internal class ActivityStartTask<V>(
    val sessionManager: SessionManager,
    val activityName: String
):
    Callable<Any?> {
    override fun call(): Any {
        return if (sessionManager.sessionFlow.isEmpty()) {
            sessionManager.addActivity(activityName)
            // Post the session start event, urgently for the very first session
            val eventCourier = sessionManager.eventCourier
            val isFirstSession = sessionManager.firstSession
            eventCourier.postOffice.storeEvent(
                SessionStartEvent(
                    EventType.SESSION_START,
                    RandomStringGenerator.randomString(12),
                    eventCourier.sessionIdProvider.sessionId,
                    eventCourier.sessionIdProvider.sessionNumber,
                    eventCourier.timeProvider.currentServerTime(),
                    if (isFirstSession) MessagePriority.IMMEDIATE else MessagePriority.WHENEVER
                )
            )
            // Cleared only after storeEvent returns, so only the first session start gets IMMEDIATE
            // priority.
            sessionManager.firstSession = false
            Unit
        } else if (sessionManager.sessionFlow.last().name != activityName) {
            sessionManager.addActivity(activityName)
        } else if (sessionManager.sessionFlow.last().name == activityName) {
            // Moving startTime to now makes the next finishActivity add only this visible stretch;
            // the duration already accumulated is kept. For example, 4000 ms earlier plus a 1500
            // ms stretch gives 5500 ms.
            sessionManager.sessionFlow.last().startTime = sessionManager.timeProvider.currentServerTime()
            sessionManager.sessionFlow.reset()
            Unit
        } else {
            Completable.complete()
        }
    }
}

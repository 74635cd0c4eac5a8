/*
 * Records a custom event when run. It first checks the attribute map against the configured limits
 * through EventManager.areAttributesValid. On success it builds a CUSTOM event with WHENEVER
 * priority, tied to the current session id, session number and server time, and hands it to the
 * manager's post office. On failure it only logs warnings and stores nothing.
 */
package ir.dorravo.dispatch

import android.util.Log
import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.log.MetrixLogger
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority

internal class CustomEventTask(
    private val eventManager: EventManager,
    private val attributes: Map<String, String>? = null,
    private val slug: String
) : () -> Unit {

    private fun trackCustomEvent() {
        // A null attribute map is treated as an empty map, both for this check and in the stored
        // event.
        if (EventManager.areAttributesValid(eventManager, attributes ?: emptyMap())) {
            MetrixLogger.logInfo("Event", "New custom event received", "Slug" to slug, "Attributes" to attributes)
            eventManager.run {
                postOffice.storeEvent(
                    CustomEvent(
                        type = EventType.CUSTOM,
                        id = RandomStringGenerator.randomString(12),
                        sessionId = sessionIdProvider.sessionId,
                        sessionNum = sessionIdProvider.sessionNumber,
                        timestamp = timeProvider.currentServerTime(),
                        priority = MessagePriority.WHENEVER,
                        slug = slug,
                        attributes = attributes ?: emptyMap(),
                        metrics = emptyMap()
                    )
                )
            }
        } else {
            // The warning goes to both the SDK logger and Android logcat; the event is dropped
            // here and is not retried.
            MetrixLogger.logWarn(
                "Event", "Event attributes exceed the limits. The event will be ignored",
                "EventName" to slug
            )
            Log.w(
                "Metrix", "Event attributes exceed the Metrix limits." +
                        " The event will be ignored. Event slug: $slug"
            )
        }
    }

    override fun invoke() {
        trackCustomEvent()
    }

}

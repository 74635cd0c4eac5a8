/*
 * Records a push token as an FCM_TOKEN system event with WHENEVER priority, timestamped with
 * server time and stored through the event manager's post office.
 */
package ir.dorravo.dispatch

import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemEventType

internal class PushTokenTask(
    private val eventManager: EventManager,
    private val token: String?
) : () -> Unit {

    private fun trackPushToken() {
        // A null or empty token is dropped without logging, so no event is stored.
        if (!token.isNullOrEmpty()) {
            eventManager.postOffice.storeEvent(
                SystemEvent(
                    id = RandomStringGenerator.randomString(12),
                    timestamp = eventManager.timeProvider.currentServerTime(),
                    priority = MessagePriority.WHENEVER,
                    systemEventType = SystemEventType.FCM_TOKEN,
                    attributes = mapOf("token" to token)
                )
            )
        }
    }

    override fun invoke() {
        trackPushToken()
    }

}

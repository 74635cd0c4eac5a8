/*
 * Holds the collaborators that the event tasks reach through it: post office, session info, server
 * time, config, user configuration and the last session end store. It also builds two system-level
 * events itself, a deeplink re-attribution event and a session stop event, and passes each to the
 * post office for storage. Its companion holds the attribute limit check that the custom event and
 * user attribute tasks call before accepting a map.
 */
package ir.dorravo.dispatch

import ir.dorravo.UserConfiguration
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.MetrixLifecycle
import ir.dorravo.config.ServerTime
import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.deviceinfo.Time
import ir.dorravo.log.MetrixLogger
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemEventType
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionEndTimeStore
import ir.dorravo.session.SessionInfo

internal class EventManager(
    val postOffice: ParcelDispatcher,
    val sessionIdProvider: SessionInfo,
    val lifecycle: MetrixLifecycle,
    val timeProvider: ServerTime,
    val metrixConfig: ConfigManager,
    val userConfiguration: UserConfiguration,
    val lastSessionHolder: SessionEndTimeStore
) {

    internal fun trackDeeplink(deeplink: String) {
        // An empty deeplink is ignored without logging. Otherwise the deeplink is sent as
        // metrix_token together with the last session end time, written as milliseconds in a
        // string.
        if (deeplink.isNotEmpty()) {
            MetrixLogger.logInfo("Attribution", "Deeplink received. Calling for reAttribution")
            postOffice.storeEvent(
                SystemEvent(
                    id = RandomStringGenerator.randomString(12),
                    timestamp = timeProvider.currentServerTime(),
                    priority = MessagePriority.WHENEVER,
                    systemEventType = SystemEventType.DEEPLINK_RE_ATTRIBUTION,
                    attributes = mapOf(
                        "metrix_token" to deeplink,
                        "last_session" to lastSessionHolder.lastSessionEndTime.toMilliseconds().toString()
                    )
                )
            )
        }
    }

    /**
     * Activity names go into ids in session order, and lengths is the sum of all durations, so
     * durations 3000 and 2000 give 5000. The given stop time is converted to server time rather
     * than taken as now, and the event is sent with IMMEDIATE priority.
     */
    internal fun trackSessionStop(sessionFlow: List<SessionActivity>, stopTime: Time) {
        postOffice.storeEvent(
            SessionStopEvent(
                type = EventType.SESSION_STOP,
                id = RandomStringGenerator.randomString(12),
                sessionId = sessionIdProvider.sessionId,
                sessionNum = sessionIdProvider.sessionNumber,
                timestamp = timeProvider.toServerTime(stopTime),
                priority = MessagePriority.IMMEDIATE,
                ids = sessionFlow.map { it.name },
                lengths = sessionFlow.map { it.duration }.sum()
            )
        )
    }

    companion object {
        /**
         * Events can not have more than a certain number of different attributes.
         * Also keys and values of each attribute has a limited length.
         */
        fun areAttributesValid(eventManager: EventManager, attributes: Map<String, String?>): Boolean {
            val maxAttributesCount = eventManager.metrixConfig.config.maxAttributeCount
            // The count is checked first, so a map with too many entries fails before any length
            // is measured.
            if (attributes.size > maxAttributesCount) return false
            val maxKeyValueLength = eventManager.metrixConfig.config.maxKeyValueLength
            // Keys and values are measured in UTF-8 bytes, not characters, so a 10-letter Persian
            // key takes 20 bytes. A null value counts as 0 bytes, and the first oversized entry
            // ends the check with false.
            for ((key, value) in attributes) {
                if (key.toByteArray(Charsets.UTF_8).size > maxKeyValueLength) return false
                if ((value?.toByteArray(Charsets.UTF_8)?.size ?: 0) > maxKeyValueLength) return false
            }
            return true
        }
    }
}

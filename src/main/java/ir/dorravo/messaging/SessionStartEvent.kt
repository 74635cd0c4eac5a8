/*
 * Session start as a BaseEvent, carrying the session id and number; its name and send policy are
 * read from id and priority.
 */
package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.BaseEvent

internal class SessionStartEvent(
    override val type: EventType,
    val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Time,
    val priority: MessagePriority
) : BaseEvent() {
    override val name: String get() = id
    override val sendPolicy: MessagePriority get() = priority
}

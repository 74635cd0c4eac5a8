package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.BaseEvent

/**
 * An event of the SDK itself; it belongs to no session.
 */
internal class SystemEvent(
    val id: String,
    override val timestamp: Time,
    val priority: MessagePriority,
    val systemEventType: SystemEventType,
    val attributes: Map<String, String>
) : BaseEvent() {
    override val name: String get() = id
    override val sendPolicy: MessagePriority get() = priority
    override val type: EventType get() = EventType.SYSTEM
}

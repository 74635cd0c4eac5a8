package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.BaseEvent

/**
 * Ends a session: [ids] are the activities of its flow in order, [lengths] their total duration
 * in milliseconds.
 */
internal class SessionStopEvent(
    override val type: EventType,
    val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Time,
    val priority: MessagePriority,
    val ids: List<String>,
    val lengths: Long
) : BaseEvent() {
    override val name: String get() = id
    override val sendPolicy: MessagePriority get() = priority
}

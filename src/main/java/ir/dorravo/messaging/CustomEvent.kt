package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.BaseEvent

/**
 * An event named by the app's [slug], with its string [attributes] and number [metrics].
 */
internal class CustomEvent(
    override val type: EventType,
    val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Time,
    val priority: MessagePriority,
    val slug: String,
    val attributes: Map<String, String>,
    val metrics: Map<String, Double>
) : BaseEvent() {
    override val name: String get() = id
    override val sendPolicy: MessagePriority get() = priority
}

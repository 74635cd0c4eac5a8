/*
 * Revenue event as a BaseEvent; the name and send policy the base class asks for are read from id
 * and priority, and the caller supplies the type.
 */
package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.BaseEvent

internal class Revenue(
    override val type: EventType,
    val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Time,
    val priority: MessagePriority,
    val slug: String,
    val amount: Double,
    val orderId: String,
    val currency: Currency
) : BaseEvent() {
    override val name: String get() = id
    override val sendPolicy: MessagePriority get() = priority
}

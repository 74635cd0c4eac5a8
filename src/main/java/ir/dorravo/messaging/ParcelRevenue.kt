/*
 * Revenue event in the StoredEventBase form, holding product, amount, order and currency; the
 * eventId and timestamp the base class asks for are read from name and time.
 */
package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.StoredEventBase

internal class ParcelRevenue(
    override val type: EventType,
    val name: String,
    val sessionId: String,
    val sessionNum: Int,
    val time: Time,
    val productId: String,
    val amount: Double,
    val orderId: String,
    val currency: Currency
) : StoredEventBase() {
    override val eventId: String get() = name
    override val timestamp: Time get() = time
}

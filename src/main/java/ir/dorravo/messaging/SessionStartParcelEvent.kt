/*
 * Session start in the StoredEventBase form; the base class's eventId and timestamp are read from
 * name and time.
 */
package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.StoredEventBase

internal class SessionStartParcelEvent(
    override val type: EventType,
    val name: String,
    val sessionId: String,
    val sessionNum: Int,
    val time: Time
) : StoredEventBase() {
    override val eventId: String get() = name
    override val timestamp: Time get() = time
}

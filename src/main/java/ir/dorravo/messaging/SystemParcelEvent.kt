/*
 * System event in the StoredEventBase form, with its kind and string metadata; eventId and
 * timestamp are read from name and time.
 */
package ir.dorravo.messaging

import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.StoredEventBase

internal class SystemParcelEvent(
    override val type: EventType,
    val name: String,
    val time: Time,
    val systemEventType: SystemEventType,
    val metaData: Map<String, String>
) : StoredEventBase() {
    override val eventId: String get() = name
    override val timestamp: Time get() = time
}

package ir.dorravo.dispatch

import ir.dorravo.messaging.EventType
import ir.dorravo.deviceinfo.Time

/**
 * A stored event, identified and compared by its ID.
 */
internal abstract class StoredEventBase {

    abstract val eventId: String
    abstract val type: EventType
    abstract val priority: Time

    /**
     * Needs a BaseEvent on the other side and compares eventId with its name; hashCode uses
     * eventId to match.
     */
    override fun equals(other: Any?) = other is BaseEvent && eventId == other.name

    override fun hashCode() = eventId.hashCode()
}

package ir.dorravo.dispatch

import ir.dorravo.messaging.EventType
import ir.dorravo.deviceinfo.Time

/**
 * A stored event, identified and compared by its ID.
 */
internal abstract class StoredEventBase {

    abstract val eventId: String
    abstract val type: EventType
    abstract val timestamp: Time

    /**
     * Equal to another stored event with the same eventId; hashCode uses eventId to match.
     */
    override fun equals(other: Any?) = other is StoredEventBase && eventId == other.eventId

    override fun hashCode() = eventId.hashCode()
}

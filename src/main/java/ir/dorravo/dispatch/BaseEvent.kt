/*
 * Defines the common shape of dispatched events (name, send priority, timestamp and type); two
 * events are equal, and hash alike, whenever their names match.
 */
package ir.dorravo.dispatch

import ir.dorravo.deviceinfo.Time
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority

internal abstract class BaseEvent {
    abstract val name: String
    abstract val sendPolicy: MessagePriority
    abstract val timestamp: Time
    abstract val type: EventType

    override fun equals(other: Any?) = when (other) {
        is BaseEvent -> name == other.name
        else -> false
    }

    override fun hashCode() = name.hashCode()
}

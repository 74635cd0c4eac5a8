/*
 * Restores the events that EventStore persisted and reports the most urgent send priority among
 * them. It parses every preference entry and feeds the parsed events into the store's newEvents,
 * pendingIds and pendingCounts. Entries that fail to parse get Remove commands, so the persister
 * deletes them. Restored events reach the store's events list only on its next collectEvents call.
 */
package ir.dorravo.dispatch

import com.squareup.moshi.JsonDataException
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.utils.log.logger
import java.io.IOException
import java.util.concurrent.Callable

internal class PendingEventLoader(private val store: EventStore) : Callable<MessagePriority?> {

    override fun call(): MessagePriority? {
        val sharedPrefs = store.preferences
        val keys = sharedPrefs.all.keys
        val invalidKeys = mutableListOf<String>()
        val events = mutableListOf<BaseEvent>()
        // With no keys at all, the loader returns null and restores nothing. Otherwise the scan
        // starts at WHENEVER and raises the priority to whichever event priority compares greater.
        if (keys.size > 0) {
            var mostUrgentPriority = MessagePriority.WHENEVER
            keys.forEach { key ->
                val entry = store.preferences.getString(key, "")
                // Blank entries are skipped without being marked invalid, so they are neither
                // restored nor removed.
                if (entry.isNullOrBlank())
                    return@forEach
                var event: BaseEvent? = null
                try {
                    event = store.eventAdapter.fromJson(entry)
                } catch (e: Exception) {
                    when (e) {
                        is IOException, is JsonDataException -> {
                            logger.logWarnWithCause(
                                "EventStore",
                                "Unable to recover persisted event",
                                e,
                                "Event Data" to entry
                            )
                            // Only IOException and JsonDataException mark the key for deletion.
                            // Any other exception escapes call.
                            invalidKeys.add(key)
                        }
                        else -> throw e
                    }
                }
                if (event != null) {
                    events.add(event)
                    // Count pending events
                    store.incrementPendingCount(event.type)
                    // When restoring a pending event, we check to see
                    // if it is more urgent than previously analysed events.
                    if (event.sendPolicy > mostUrgentPriority)
                        mostUrgentPriority = event.sendPolicy
                }
            }
            // The debug message counts every key, including the ones that failed to parse.
            store.newEvents.addAll(events)
            store.pendingIds.addAll(events.map { it.name })
            logger.logDebug(
                "EventStore",
                "Restored ${keys.size} pending events," +
                    " will schedule with priority $mostUrgentPriority",
                "Event Types" to events.groupBy { it.type }.map { it.key to it.value.size }.toMap()
            )
            // Remove entries that could not be parsed
            invalidKeys.forEach { key ->
                store.eventRelay.accept(EventStoreCommand.Remove(key))
            }
            // The result is null only when every key failed to parse. With three keys and one bad
            // entry the priority is returned, and with two keys that are both bad the result is
            // null.
            return if (invalidKeys.size == keys.size)
                null
            else
                mostUrgentPriority
        } else return null
    }
}

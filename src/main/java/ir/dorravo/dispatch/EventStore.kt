/*
 * Keeps events persisted as JSON in private shared preferences, one entry per event name. Callers
 * push Add or Remove commands onto eventRelay, and startPersisting, run once from init, buffers
 * them and writes each batch after commands pause for a second. In memory, events holds the
 * settled list, while newEvents and removedIds collect changes that collectEvents folds in on its
 * next call.
 */
package ir.dorravo.dispatch

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.jakewharton.rxrelay3.PublishRelay
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.MetrixMoshi
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.keepDoing
import ir.dorravo.messaging.EventType
import ir.dorravo.utils.log.logger
import java.util.concurrent.TimeUnit

internal class EventStore(
    private val moshi: MetrixMoshi,
    val metrixConfig: ConfigManager,
    context: Context
) {

    /**
     * Keys are event names and values are the JSON from eventAdapter. PendingEventLoader reads
     * every entry back on restore.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("metrix_event_store", Context.MODE_PRIVATE)

    val eventAdapter: JsonAdapter<BaseEvent> = moshi.adapterFor(BaseEvent::class.java)

    /**
     * Add or remove [BaseEvent]s in the store using [EventStoreCommand]s.
     */
    val eventRelay = PublishRelay.create<EventStoreCommand>()

    /**
     * Holds a per-type count of restored pending events. A type never seen has no entry, so
     * readers may get null.
     */
    val pendingCounts = mutableMapOf<EventType, Int>()

    var events: List<BaseEvent> = emptyList()

    var newEvents: MutableList<BaseEvent> = mutableListOf()

    var removedIds: MutableSet<String> = mutableSetOf()

    /**
     * Names of events restored as pending. persistEvent turns away non-new events whose name is
     * absent here.
     */
    val pendingIds = mutableSetOf<String>()

    /**
     * This block comes after the property initializers, which run first, so the relay and
     * preferences already exist when the pipeline is built.
     */
    init {
        startPersisting()
    }

    /**
     * Queues [event] to be persisted. When [isNew] is false the event is only
     * persisted if it is still pending.
     */
    fun persistEvent(event: BaseEvent, isNew: Boolean = true): Boolean {
        if (!isNew && !pendingIds.contains(event.name)) return false
        eventRelay.accept(EventStoreCommand.Add(event))
        return true
    }

    /**
     * Merges newly added events into [events] and drops the removed ones.
     */
    fun collectEvents(): List<BaseEvent> {
        // Additions are appended before removals are filtered. For events [a, b], newEvents [c]
        // and removedIds {a}, the result is [b, c], and both buffers start empty again.
        var result = events
        if (newEvents.isNotEmpty()) {
            result = result + newEvents
            newEvents = mutableListOf()
        }
        if (removedIds.isNotEmpty()) {
            result = result.filter { !removedIds.contains(it.name) }
            removedIds = mutableSetOf()
        }
        events = result
        return result
    }

    fun incrementPendingCount(type: EventType) {
        pendingCounts[type] = (pendingCounts[type] ?: 0) + 1
    }

    /**
     * Collects store commands and writes them to the preferences in batches.
     */
    fun startPersisting() {
        val changes = mutableListOf<EventStoreCommand>()
        // doOnNext runs before debounce, so every command lands in changes, even though debounce
        // passes on only the last one after a quiet second.
        val persister = eventRelay
            .observeOn(MetrixSchedulers.cpu)
            .doOnNext { changes.add(it) }
            .debounce(1000L, TimeUnit.MILLISECONDS, MetrixSchedulers.cpu)
        persister.keepDoing(arrayOf("EventStore")) {
            if (changes.isNotEmpty()) {
                logger.logTrace("EventStore", "Persisting ${changes.size} changes in event store")
                val editor = preferences.edit()
                for (change in changes) {
                    when (change) {
                        is EventStoreCommand.Add -> {
                            val event = change.storedEvent
                            val json = eventAdapter.toJson(event)
                            editor.putString(event.name, json).apply()
                        }
                        is EventStoreCommand.Remove -> editor.remove(change.eventId)
                    }
                }
                // Clearing after the batch is applied starts the next batch empty. Remove keys are
                // event names, the same keys Add writes under.
                editor.apply()
                changes.clear()
            }
        }
    }
}

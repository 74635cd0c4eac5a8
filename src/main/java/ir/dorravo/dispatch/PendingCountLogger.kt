/*
 * Fills an aggregate log item about dropped events of this event's type, adding the store's
 * pending count for that type, which may be null.
 */
package ir.dorravo.dispatch

import ir.dorravo.log.Logger

internal class PendingCountLogger(
    private val store: EventStore,
    private val event: BaseEvent,
) : (Logger.AggregateLogItem) -> Unit {

    override fun invoke(logItem: Logger.AggregateLogItem): Unit = logItem.run {
        withMessage("Ignoring ${logs.size} events with type ${event.type}, too many events of this type are already pending")
        putData("Pending Count", store.pendingCounts[event.type])
    }
}

package ir.dorravo.dispatch

/**
 * Possible actions to apply changes to the persisted events.
 */
internal sealed class EventStoreCommand {
    /**
     * Written under the event's name.
     */
    class Add(val storedEvent: BaseEvent) : EventStoreCommand()
    /**
     * Only the key is needed to delete an entry.
     */
    class Remove(val eventId: String) : EventStoreCommand()
}

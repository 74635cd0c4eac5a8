package ir.dorravo.messaging

/**
 * The kind of an event. Its name is also the "type" label of the stored and sent JSON.
 */
internal enum class EventType {
    SESSION_START,
    SESSION_STOP,
    CUSTOM,
    REVENUE,
    SYSTEM
}

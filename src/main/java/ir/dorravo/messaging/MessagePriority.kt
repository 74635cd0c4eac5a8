package ir.dorravo.messaging

/**
 * Declared from least to most urgent, so IMMEDIATE > WHENEVER.
 */
internal enum class MessagePriority {
    WHENEVER,
    IMMEDIATE
}

package ir.dorravo.utils.log

/**
 * Declared from least to most severe, so a level filter passes what compares at or above it.
 */
enum class LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    WTF
}

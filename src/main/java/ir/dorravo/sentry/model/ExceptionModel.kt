package ir.dorravo.sentry.model

/**
 * One throwable of a crash: its class name, message and stack trace.
 */
data class ExceptionModel(
    var `class`: String? = null,
    var message: String? = null,
    var stacktrace: StackTraceModel? = null
)

package ir.dorravo.utils

/**
 * Wraps an error that escaped the SDK's own code, so the log tells it apart from the app's.
 */
class MetrixUnhandledException(cause: Throwable) : Exception(cause)

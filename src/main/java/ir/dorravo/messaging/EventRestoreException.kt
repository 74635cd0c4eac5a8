package ir.dorravo.messaging

internal class EventRestoreException(message: String, cause: Throwable) : Exception(message, cause)

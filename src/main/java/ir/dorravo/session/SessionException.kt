package ir.dorravo.session

/**
 * A session flow update that could not apply; [extras] go into the error log.
 */
internal class SessionException(message: String, vararg val extras: Pair<String, Any?>) : Exception(message)

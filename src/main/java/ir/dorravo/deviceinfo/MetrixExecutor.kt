package ir.dorravo.deviceinfo

/**
 * Runs a lookup that may fail on some devices; a failure gives null instead of an exception.
 */
internal class MetrixExecutor {
    fun <T> execute(block: () -> T?): T? = try {
        block()
    } catch (e: Throwable) {
        null
    }
}

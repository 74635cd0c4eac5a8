package ir.dorravo.log

/**
 * Receives every item its logger dispatches; each writer applies its own filter.
 */
internal interface LogWriter {
    fun write(logItem: Logger.LogItem)
}

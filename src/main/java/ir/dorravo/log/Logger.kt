/*
 * Collects log items, filters them by level and fans them out to its writers and then to a parent
 * logger. The log* helpers and the builder-style LogItem all funnel into enqueue. Items without an
 * aggregation key are dispatched at once on the caller's thread. Keyed items go to the scheduler,
 * where LogDispatchTask groups them through pendingLogs and debouncers before calling dispatch. A
 * parent receives items through its own enqueue, so its filter applies again.
 */
package ir.dorravo.log

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import ir.dorravo.deviceinfo.Time
import ir.dorravo.utils.log.LogLevel
import java.util.Calendar
import java.util.Date

/**
 * Logger
 * Used to dispatch logs
 *
 * Logs are written to the attached writers and also sent on to the [parent] logger, if there is one.
 *
 */
internal open class Logger(
    private val parent: Logger? = null,
    var levelFilter: LogLevel = DEFAULT_LEVEL_FILTER
) {
    val writers: ArrayList<LogWriter> = ArrayList()

    // Logs waiting to be aggregated, grouped by their aggregation key
    val pendingLogs = mutableMapOf<String, MutableList<LogItem>>()
    /**
     * One debounced subject per active aggregation key, removed together with its pendingLogs
     * entry when the group is emitted.
     */
    val debouncers = mutableMapOf<String, PublishSubject<Boolean>>()
    /**
     * Every keyed task and debounce callback runs here; with the default single thread, that is
     * what serializes access to the two plain maps above.
     */
    var scheduler: Scheduler = Schedulers.single()

    /**
     * Starts a builder chain with an empty message, e.g.
     * newErrorLogItem().withMessage("x").putData("k", 1).enqueue().
     */
    fun newErrorLogItem(): LogItem {
        return LogItem(level = LogLevel.ERROR)
    }

    fun newWarnLogItem(): LogItem {
        return LogItem(level = LogLevel.WARN)
    }

    fun logTrace(tag: String, message: String, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(message, mutableSetOf(tag), LogLevel.TRACE, logData = args.toMap())
        enqueue(logItem)
    }

    fun logDebug(tag: String, message: String, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(message, mutableSetOf(tag), LogLevel.DEBUG, logData = args.toMap())
        enqueue(logItem)
    }

    fun logInfo(tag: String, message: String, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(message, mutableSetOf(tag), LogLevel.INFO, logData = args.toMap())
        enqueue(logItem)
    }

    fun logWarn(tag: String, message: String, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(message, mutableSetOf(tag), LogLevel.WARN, logData = args.toMap())
        enqueue(logItem)
    }

    fun logWarnWithCause(
        tag: String,
        message: String,
        ex: Throwable?,
        vararg args: Pair<String, Any?>
    ) {
        val logItem = LogItem(
            message,
            mutableSetOf(tag),
            LogLevel.WARN,
            throwable = ex,
            logData = args.toMap()
        )
        enqueue(logItem)
    }

    fun logError(tag: String, message: String, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(message, mutableSetOf(tag), LogLevel.ERROR, logData = args.toMap())
        enqueue(logItem)
    }

    /**
     * The item keeps the default empty message, so writers receive an empty message alongside the
     * throwable.
     */
    fun logWtf(tag: String, ex: Throwable?, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(
            tags = mutableSetOf(tag),
            level = LogLevel.WTF,
            throwable = ex,
            logData = args.toMap()
        )
        enqueue(logItem)
    }

    fun logErrorWithCause(
        tag: String,
        message: String,
        ex: Throwable?,
        vararg args: Pair<String, Any?>
    ) {
        val logItem = LogItem(
            message,
            mutableSetOf(tag),
            LogLevel.ERROR,
            throwable = ex,
            logData = args.toMap()
        )
        enqueue(logItem)
    }

    fun logThrowable(tag: String, ex: Throwable?, vararg args: Pair<String, Any?>) {
        val logItem = LogItem(
            tags = mutableSetOf(tag),
            level = LogLevel.ERROR,
            throwable = ex,
            logData = args.toMap()
        )
        enqueue(logItem)
    }

    /**
     * Only the item's own level is checked here, not levelOverride; synchronization keeps each
     * caller's filter check and its dispatch or scheduling together when several threads log.
     */
    @Synchronized
    fun enqueue(logItem: LogItem) {
        if (logItem.level < levelFilter) {
            return
        }

        if (logItem.key != null) {
            scheduler.scheduleDirect(LogDispatchTask(this, logItem))
        } else dispatch(logItem)
    }

    /**
     * Also called directly from the scheduler for aggregated groups, so the filter is checked
     * again; levelFilter may have changed since the items were queued.
     */
    fun dispatch(logItem: LogItem) {
        if (logItem.level < levelFilter) {
            return
        }

        writers.forEach {
            it.write(logItem)
        }

        // The parent sees the same item object; an AggregateLogItem has no key there, so the
        // parent dispatches it without aggregating again.
        parent?.enqueue(logItem)
    }

    /**
     * As an inner class, each item is bound to the logger that created it, and enqueue() sends it
     * back to that logger.
     */
    open inner class LogItem(
        message: String? = "",
        val tags: MutableSet<String> = mutableSetOf<String>(),
        val level: LogLevel,
        var throwable: Throwable? = null,
        var levelOverride: LogLevel? = null,
        var logData: Map<String, Any?> = emptyMap()
    ) {
        var message = message
            private set

        private val time: Date = Calendar.getInstance().time
        var key: String? = null
            private set
        var timeMillis: Long? = null
            private set
        var aggregator: ((AggregateLogItem) -> Unit)? = null
            private set

        fun enqueue() = this@Logger.enqueue(this)

        fun withMessage(message: String): LogItem {
            this.message = message
            return this
        }

        /**
         * Setting a key routes this item through aggregation; time.toMilliseconds() is stored and later
         * used as a millisecond duration, and aggregator can adjust the combined item.
         */
        open fun aggregate(
            key: String,
            time: Time,
            aggregator: ((AggregateLogItem) -> Unit)
        ): LogItem {
            this.key = key
            this.timeMillis = time.toMilliseconds()
            this.aggregator = aggregator
            return this
        }

        /**
         * Mutates logData in place when it is a mutable map; otherwise it first replaces it with a
         * mutable copy, e.g. of the initial empty map.
         */
        fun putData(key: String, value: Any?): LogItem {
            val data = if (logData is MutableMap) {
                logData as MutableMap<String, Any?>
            } else {
                val tmp = logData.toMutableMap()
                logData = tmp
                tmp
            }
            data[key] = value
            return this
        }

        fun withThrowable(value: Throwable): LogItem {
            throwable = value
            return this
        }

        fun addTags(vararg tags: String): LogItem {
            this@LogItem.tags.addAll(tags)
            return this
        }
    }

    /**
     * Holds every item gathered under one key in arrival order; it is built without a key, so it
     * never re-enters aggregation.
     */
    inner class AggregateLogItem(
        val logs: List<LogItem>,
        message: String?,
        tags: MutableSet<String>,
        level: LogLevel,
        ex: Throwable?,
        levelOverride: LogLevel?
    ) :
        LogItem(
            message,
            tags,
            level,
            ex,
            levelOverride
        ) {

        /**
         * Ignored on aggregates, so they cannot be given a key.
         */
        override fun aggregate(
            key: String,
            time: Time,
            aggregator: ((AggregateLogItem) -> Unit)
        ) = this
    }

    companion object {
        /**
         * Used when no filter is passed; items whose level compares below INFO are dropped at
         * enqueue.
         */
        val DEFAULT_LEVEL_FILTER = LogLevel.INFO
    }
}

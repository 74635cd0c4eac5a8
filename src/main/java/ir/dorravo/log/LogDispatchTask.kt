/*
 * Runs on the logger's scheduler for each item that carries an aggregation key, collecting
 * same-key items until they stop arriving. The first item for a key creates a debounced subject
 * whose quiet window is that item's timeMillis. Every item, the first included, pings the subject
 * and restarts the window. When the window passes, one item or an AggregateLogItem of the group
 * goes to dispatch, and both map entries for the key are cleared so the next item starts a fresh
 * group.
 */
package ir.dorravo.log

import io.reactivex.rxjava3.subjects.PublishSubject
import ir.dorravo.rx.ErrorLogConsumer
import ir.dorravo.rx.FunctionConsumer
import ir.dorravo.utils.log.LogLevel
import java.util.concurrent.TimeUnit

internal class LogDispatchTask(private val logger: Logger, private val logItem: Logger.LogItem) :
    Runnable {
    override fun run() {
        val key = logItem.key
        val time = logItem.timeMillis
        if (key != null && time != null) {
            if (!logger.pendingLogs.containsKey(key)) {
                logger.pendingLogs[key] = mutableListOf()
            }
            val group = logger.pendingLogs[key]
            group?.add(logItem)

            if (!logger.debouncers.containsKey(key)) {
                val debouncer = PublishSubject.create<Boolean>()
                debouncer.debounce(time, TimeUnit.MILLISECONDS, logger.scheduler)
                    .firstElement()
                    .subscribe(
                        FunctionConsumer { complete ->
                            try {
                                // The captured logItem is the first of the group, so the aggregate
                                // takes its message, tags, level and aggregator, and a lone item
                                // is dispatched unchanged. For example, three items 100 ms apart
                                // with a 500 ms window produce one aggregate holding all three.
                                val groupLogs = logger.pendingLogs[key]!!

                                val aggregateItem = if (groupLogs.size < 2) {
                                    logItem
                                } else {
                                    logger.AggregateLogItem(groupLogs, logItem.message, logItem.tags, logItem.level, logItem.throwable, logItem.levelOverride)
                                        .apply {
                                            logItem.aggregator?.invoke(this)
                                        }
                                }
                                logger.dispatch(aggregateItem)
                            } catch (e: Exception) {
                                val errorLogItem = logger.LogItem(
                                    e.message ?: "",
                                    level = LogLevel.ERROR,
                                    throwable = e
                                )
                                // The error item has no key, so enqueue dispatches it at once
                                // instead of aggregating it.
                                logger.enqueue(errorLogItem)
                            }

                            debouncer.onComplete()
                            logger.debouncers.remove(key)
                            logger.pendingLogs.remove(key)
                        },
                        ErrorLogConsumer<Any?>(emptyArray()),
                    )
                logger.debouncers[key] = debouncer
            }
            val debouncer = logger.debouncers[key]
            debouncer?.onNext(true)
        }
    }
}

package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

/**
 * A simple consumer that logs any received exception in an RxJava stream.
 */
internal class ErrorLogConsumer<T>(val tags: Array<String>) : Consumer<Throwable> {
    /**
     * Every throwable reaching this consumer is enqueued as an error log item with the given tags.
     */
    override fun accept(t: Throwable) {
        MetrixLogger.newErrorLogItem()
            .addTags(*tags)
            .withThrowable(t)
            .enqueue()
    }
}

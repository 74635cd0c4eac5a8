package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

/**
 * A simple consumer that logs any received exception in an RxJava stream.
 */
internal class ExceptionLogConsumer<T>(val tags: Array<String>) : Consumer<Throwable> {
    /**
     * Each received throwable becomes an error log item carrying these tags, then is enqueued.
     */
    override fun accept(t: Throwable) {
        MetrixLogger.newErrorLogItem()
            .addTags(*tags)
            .withThrowable(t)
            .enqueue()
    }
}

package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

/**
 * A simple consumer that logs any received exception in an RxJava stream.
 */
internal class ThrowableLogConsumer<T>(val tags: Array<String>) : Consumer<Throwable> {
    /**
     * Enqueues an error log item with these tags for every throwable received.
     */
    override fun accept(t: Throwable) {
        MetrixLogger.newErrorLogItem()
            .addTags(*tags)
            .withThrowable(t)
            .enqueue()
    }
}

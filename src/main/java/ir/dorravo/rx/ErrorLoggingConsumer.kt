package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

/**
 * A simple consumer that logs any received exception in an RxJava stream.
 */
internal class ErrorLoggingConsumer<T>(val tags: Array<String>) : Consumer<Throwable> {
    /**
     * Any throwable passed in is logged as a tagged error item through MetrixLogger.
     */
    override fun accept(t: Throwable) {
        MetrixLogger.newErrorLogItem()
            .addTags(*tags)
            .withThrowable(t)
            .enqueue()
    }
}

package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

/**
 * A wrapper-consumer that catches exceptions thrown by [onNext] so that they don't terminate the stream.
 * Caught exceptions are passed to [onError], or logged if there is none.
 */
internal class SafeConsumer<T>(
    private val onNext: ((T) -> Unit)?,
    private val onError: ((Throwable) -> Unit)?,
    val tags: Array<String>
) : Consumer<T> {

    override fun accept(t: T) {
        try {
            // A null onNext makes every item a no-op.
            onNext?.invoke(t)
        } catch (e: Exception) {
            // Only Exception is caught, so Errors still propagate; without onError, the failure is
            // logged with the tags.
            onError?.apply {
                invoke(e)
            } ?: MetrixLogger.newErrorLogItem()
                .addTags(*tags)
                .withThrowable(e)
                .enqueue()
        }
    }
}

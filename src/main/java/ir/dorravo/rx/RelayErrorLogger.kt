/*
 * Logs each received throwable as an error item through MetrixLogger, with a fixed message about
 * relay termination and the given tags.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class RelayErrorLogger<T>(val tags: Array<String>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MetrixLogger.newErrorLogItem().withMessage("Unhandled exception occurred in relay causing it to terminate")
            .addTags(*tags)
            .withThrowable(t)
            .enqueue()
    }
}

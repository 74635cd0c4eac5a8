/*
 * Reports a failure from restoring events by wrapping it in an EventRestoreException and logging
 * it under the Event tag.
 */
package ir.dorravo.dispatch

import ir.dorravo.messaging.EventRestoreException
import ir.dorravo.utils.log.logger

/**
 * Logs errors thrown while restoring persisted events.
 */
internal object EventRestoreErrorLogger : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        logger.logThrowable(
            "Event",
            EventRestoreException("Restoring events failed", t)
        )
    }
}

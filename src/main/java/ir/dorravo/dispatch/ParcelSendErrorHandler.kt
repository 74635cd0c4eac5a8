/*
 * Used as ParcelSender's doOnError step: it logs a failed parcel send as a warning with the cause,
 * its message and the parcel's event count.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class ParcelSendErrorHandler(private val postOffice: ParcelDispatcher, private val parcel: StampedParcel) : Consumer<Throwable> {

    override fun accept(cause: Throwable) {
        MetrixLogger.logWarnWithCause(
            "Event", "Parcel sending failed, scheduling a retry", cause,
            "Event Count" to parcel.events.size, "Cause" to cause.localizedMessage
        )
    }

}

package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.Logger2

internal class ParcelSendErrorHandler(private val postOffice: ParcelDispatcher, private val parcel: StampedParcel) : Consumer<Throwable> {

    /**
     * Only logs the event count and cause; doOnError still passes the error downstream.
     */
    override fun accept(cause: Throwable) {
        Logger2.logWarnWithCause(
            "Event", "Parcel sending failed, scheduling a retry", cause,
            "Event Count" to parcel.events.size, "Cause" to cause.localizedMessage
        )
    }

}

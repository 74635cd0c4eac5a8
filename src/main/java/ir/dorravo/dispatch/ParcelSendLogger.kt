/*
 * Logs each stamped parcel at debug level just before posting, as the doOnNext step of
 * ParcelDispatcher.sendParcels, serialising it with the dispatcher's lazily built parcelAdapter.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.log.MetrixLogger

internal class ParcelSendLogger(val dispatcher: ParcelDispatcher) : Consumer<StampedParcel> {
    override fun accept(parcel: StampedParcel) {
        // We JSONify the parcel for the debug logs
        val parcelJson = dispatcher.parcelAdapter.toJson(parcel)
        // Size is the JSON string's character count, not its byte length.
        MetrixLogger.logDebug(
            "Event",
            "Sending parcel",
            "Parcel" to parcelJson,
            "Size" to parcelJson.length,
            "Id" to parcel.id
        )
    }
}

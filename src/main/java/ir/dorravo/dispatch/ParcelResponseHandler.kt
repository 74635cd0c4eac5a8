/*
 * On a successful send response, passes the parcel's events and that response to the post office's
 * onParcelsSent.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.network.ResponseModel

internal class ParcelResponseHandler<T>(
    private val postOffice: ParcelDispatcher,
    private val parcel: StampedParcel
) : Consumer<ResponseModel> {

    override fun accept(response: ResponseModel) {
        postOffice.onParcelsSent(parcel.events, response)
    }
}

/*
 * Turns a stamped parcel into a Completable network call. It reads the device info stamp as
 * metadata and, for a signed SDK, builds a signature string from that metadata and the first
 * event's time. It then posts through the courier's API with the app id, reports success to the
 * post office, logs failures, and drops the response body.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function
import ir.dorravo.config.SdkState
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.withoutNullValues
import ir.dorravo.log.MetrixLogger
import ir.dorravo.stamps.LazyMapStamp
import ir.dorravo.messaging.stamp.StampType

/**
 * Posts a [StampedParcel] to the server, signing the request when the SDK is signed,
 * and completes once the parcel has been sent
 */
internal class ParcelSender<T, R>(private val postOffice: ParcelDispatcher) : Function<StampedParcel, Completable> {
    override fun apply(parcel: StampedParcel): Completable {
        // An empty parcel completes at once without any network call.
        if (parcel.events.isEmpty()) {
            MetrixLogger.logWarn("Event", "Attempting to send empty parcel, ignoring parcel")
            return Completable.complete()
        }

        val networkCourier = postOffice.networkCourier
        val api = networkCourier.api()

        val appId = SdkState.apiKey
        val signatureProvider = networkCourier.signatureProvider
        // The parcel must carry a DEVICE_INFO_STAMP that is a LazyMapStamp; otherwise the !! or
        // the cast throws before any request is made.
        val deviceInfoStamp =
            parcel.stamps.firstOrNull { it.type == StampType.DEVICE_INFO_STAMP }!! as LazyMapStamp
        val meta = withoutNullValues(deviceInfoStamp.lazyMap)
        // Unix timestamp in milliseconds of the first event
        val timestamp = parcel.events[0].timestamp.toMilliseconds()
        // Sign the payload of the request when the sdk is signed
        val isSignedSdk = signatureProvider.isSigned
        var signature: String? = null
        if (isSignedSdk) {
            MetrixLogger.logDebug("Authentication", "SDK is signed. generating the key...")
            // The digest is built from the null-free metadata and the first event's millisecond
            // timestamp, and the header pairs it with the secret id.
            val digest = signatureProvider.createSignature(meta, timestamp)
            val secret = signatureProvider.secret().secretId
            signature = "Signature secret_id=\"$secret\", signature=\"$digest\", algorithm=\"SHA-256\", " +
                    "headers=\"timestamp app_secret metaData.${StampType.DEVICE_INFO_STAMP.stampName}\""
        }

        // The request subscribes on the cpu scheduler and its callbacks run on io; ignoreElement
        // keeps only completion or error.
        return api.postParcel(
            appId,
            signature,
            "Android-flutter",
            "1.1.3",
            parcel
        )
            .subscribeOn(MetrixSchedulers.cpu)
            .observeOn(MetrixSchedulers.io)
            .doOnSuccess(ParcelResponseHandler<Any>(postOffice, parcel))
            .doOnError(ParcelSendErrorHandler(postOffice, parcel))
            .ignoreElement()
    }
}

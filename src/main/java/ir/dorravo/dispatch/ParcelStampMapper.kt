/*
 * Ensures each parcel carries stamps. A parcel that is already stamped passes through unchanged,
 * while a plain one runs the post office stamper's createAllStrategies and is wrapped by
 * StampedParcelMapper.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.EventTags
import ir.dorravo.messaging.stamp.Stamp

internal class ParcelStampMapper(
    private val postOffice: ParcelDispatcher
) : Function<EventTags, Single<out StampedParcel>> {

    override fun apply(parcel: EventTags): Single<out StampedParcel> {
        val strategyFactory = postOffice.parcelStamper
        return when (parcel) {
            is StampedParcel -> Single.just(parcel)
            else -> strategyFactory.createAllStrategies().map(StampedParcelMapper<List<Stamp>, StampedParcel>(parcel))
        }
    }
}

package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.EventTags
import ir.dorravo.messaging.stamp.Stamp

/**
 * Maps a list of stamps to the parcel stamped with them.
 */
internal class StampedParcelMapper<T, R>(private val parcel: EventTags) : Function<T, R> {

    override fun apply(t: T): R {
        // The casts check only that t is a List of stamps; element and result types are not verified here.
        val stamps = t as List<Stamp>
        return StampedParcel(parcel, stamps) as R
    }
}

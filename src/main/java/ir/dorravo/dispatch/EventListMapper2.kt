package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.EventTags
import ir.dorravo.messaging.stamp.Stamp

/**
 * Maps a list of events to a single parcel.
 */
internal class EventListMapper2<T, R>(private val sender: EventTags) : Function<T, R> {

    override fun apply(t: T): R {
        // The casts check only that t is a List of stamps; element and result types are not verified here.
        val events = t as List<Stamp>
        return StampedParcel(sender, events) as R
    }
}

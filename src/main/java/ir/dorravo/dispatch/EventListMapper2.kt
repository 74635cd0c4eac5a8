package ir.dorravo.dispatch

import h.b.a.d.e_2
import ir.dorravo.messaging.EventTags

/**
 * Maps a list of events to a single parcel.
 */
internal class EventListMapper2<T, R>(private val sender: EventTags) : e_2<T, R> {

    override fun apply(t: T): R {
        // The casts check only that t is a List; element and result types are not verified here.
        val events = t as List<BaseEvent>
        return StampedParcel(sender, events) as R
    }
}

package ir.dorravo.dispatch

import io.reactivex.functions.Function
import ir.dorravo.messaging.EventTags

internal class EventListMapper(
    private val postOffice: ParcelDispatcher
) : Function<List<@JvmSuppressWildcards SignalEvent>, EventTags> {

    override fun apply(it: List<SignalEvent>?): EventTags {
        // Throws on a null list; otherwise turns the signal events into a tagged parcel.
        return postOffice.toParcelEvents(it!!)
    }

}

package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Function

internal class EventListMapper(
    private val postOffice: ParcelDispatcher
) : Function<List<@JvmSuppressWildcards BaseEvent>, List<StoredEventBase>> {

    override fun apply(it: List<BaseEvent>?): List<StoredEventBase> {
        // Throws on a null list; otherwise turns the events into their parcel forms.
        return postOffice.toParcelEvents(it!!)
    }

}

/*
 * Measures an event's size as the character length of its JSON, as written by the post office's
 * event adapter.
 */
package ir.dorravo.dispatch

internal class ParcelSizeFunction(private val postOffice: ParcelDispatcher) : (BaseEvent) -> Int {

    override fun invoke(it: BaseEvent): Int {
        val adapter = postOffice.eventAdapter.value
        val eventJson = adapter.toJson(it)
        return eventJson.length
    }

}

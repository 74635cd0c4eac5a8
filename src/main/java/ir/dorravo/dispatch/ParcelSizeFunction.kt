package ir.dorravo.dispatch

/**
 * An event's size is the length of its JSON string in characters, not bytes.
 */
internal class ParcelSizeFunction(private val postOffice: ParcelDispatcher) : (BaseEvent) -> Int {

    override fun invoke(it: BaseEvent): Int {
        val adapter = postOffice.signalAdapter.value
        val signalEventString = adapter.toJson(it)
        return signalEventString.length
    }

}

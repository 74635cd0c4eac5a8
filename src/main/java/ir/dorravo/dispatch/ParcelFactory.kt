/*
 * Wraps a list of stored events into a new EventTags parcel whose id is a fresh random string of
 * length 16.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.messaging.EventTags

internal object ParcelFactory : Function<List<@JvmSuppressWildcards StoredEventBase>, EventTags> {

    override fun apply(it: List<StoredEventBase>): EventTags {
        val tagId = RandomStringGenerator.randomString(16)
        return EventTags(tagId, it)
    }

}

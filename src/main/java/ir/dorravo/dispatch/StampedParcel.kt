/*
 * A parcel that also carries stamps. Its JSON is the base parcel's output followed by a metaData
 * object that maps each stamp's type name to that stamp's own JSON.
 */
package ir.dorravo.dispatch

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.EventTags
import ir.dorravo.messaging.stamp.Stamp

internal class StampedParcel(parcel: EventTags, val stamps: List<Stamp>) : EventTags(parcel.id, parcel.events) {

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        val stampJsonAdapter = Stamp.StampJsonAdapter(moshi)
        super.toJson(moshi, writer)
        with(writer) {
            name("metaData")
            beginObject()
            stamps.forEach {
                name(it.type.stampName)
                stampJsonAdapter.toJson(writer, it)
            }
            endObject()
        }
    }
}

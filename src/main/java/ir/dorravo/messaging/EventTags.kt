package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.dispatch.StoredEventBase

/**
 * A parcel: the events sent in one request, under a parcel [id].
 */
internal open class EventTags(val id: String, val events: List<StoredEventBase>) {

    /**
     * Writes the fields into an object the caller has begun, so subclasses can add their own.
     */
    open fun toJson(moshi: Moshi, writer: JsonWriter) {
        writer.name("id").value(id)
        writer.name("events")
        moshi.adapter<List<StoredEventBase>>(
            Types.newParameterizedType(List::class.java, StoredEventBase::class.java)
        ).toJson(writer, events)
    }

    /**
     * Parcels are only written, never read back.
     */
    class EventTagsJsonAdapter(private val moshi: Moshi) : JsonAdapter<EventTags>() {
        override fun toJson(writer: JsonWriter, value: EventTags?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            value.toJson(moshi, writer)
            writer.endObject()
        }

        override fun fromJson(reader: JsonReader): EventTags =
            throw UnsupportedOperationException("Parcel json parsing is not supported")
    }
}

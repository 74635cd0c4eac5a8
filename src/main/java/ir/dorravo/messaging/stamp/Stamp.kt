/*
 * Defines a stamp as a typed payload that writes its own fields both as JSON and as a map; the
 * nested Moshi adapter wraps those fields in a single JSON object and only supports serialization.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

abstract class Stamp {
    abstract val type: StampType

    abstract fun writeJson(moshi: Moshi, writer: JsonWriter)

    class StampJsonAdapter(val moshi: Moshi) : JsonAdapter<Stamp>() {
        override fun toJson(writer: JsonWriter?, value: Stamp?) {
            if (writer != null) {
                writer.beginObject()
                value?.writeJson(moshi, writer)
                writer.endObject()
            }
        }

        // Every parse attempt throws NotImplementedError, so stamps cannot be read back from JSON.
        override fun fromJson(reader: JsonReader?): Stamp = parse()

        fun parse(): Stamp {
            throw kotlin.NotImplementedError("ParcelStamp json parsing is not supported")
        }
    }

    companion object {}

    abstract fun toMap(): Map<String, Any?>
}

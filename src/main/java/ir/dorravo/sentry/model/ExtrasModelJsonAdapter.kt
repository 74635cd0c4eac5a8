/*
 * Reads and writes ExtrasModel as a JSON object, passing each value to a nullable Int or Boolean
 * adapter that Moshi supplies when the adapter is built. fromJson walks the object's keys and maps
 * each one to an index through options. It records which keys appeared, skips any it does not
 * know, and then copies the values it found over a default-constructed instance. toJson passes
 * both fields, null or not, to their adapters, so whether a null entry appears in the output
 * depends on the writer's null-serialization setting.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ExtrasModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExtrasModel>() {
    /**
     * Index 0 is "events count" and index 1 is "uses Proguard", matching the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("events count",
        "uses Proguard")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        setOf(), "eventsCount")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, setOf(), "usesProguard")

    override fun toString(): String = "GeneratedJsonAdapter(ExtrasModel)"

    override fun fromJson(reader: JsonReader): ExtrasModel {
        var eventsCount: Int? = null
        var usesProguard: Boolean? = null
        var eventsCountSet = false
        var usesProguardSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    eventsCount = nullableIntAdapter.fromJson(reader)
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    eventsCountSet = true
                }
                1 -> {
                    usesProguard = nullableBooleanAdapter.fromJson(reader)
                    usesProguardSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = ExtrasModel()
        return result.copy(eventsCount = if (eventsCountSet) eventsCount else
            result.eventsCount, usesProguard = if (usesProguardSet) usesProguard else result.usesProguard)
    }

    override fun toJson(writer: JsonWriter, value: ExtrasModel?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("events count")
        nullableIntAdapter.toJson(writer, value.eventsCount)
        writer.name("uses Proguard")
        nullableBooleanAdapter.toJson(writer, value.usesProguard)
        writer.endObject()
    }
}

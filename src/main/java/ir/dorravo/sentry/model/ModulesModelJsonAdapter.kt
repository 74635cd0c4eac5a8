/*
 * Converts ModulesModel to and from a one-key JSON object, using a nullable String adapter from
 * the Moshi instance. fromJson reads the whole object and keeps the value of the known key,
 * discarding every other name and value. It then copies that value over a default instance. toJson
 * hands the version to the string adapter even when it is null.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ModulesModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ModulesModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Metrix")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, setOf(), "metrixVersion")

    override fun toString(): String = "GeneratedJsonAdapter(ModulesModel)"

    override fun fromJson(reader: JsonReader): ModulesModel {
        var metrixVersion: String? = null
        var metrixVersionSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    metrixVersion = nullableStringAdapter.fromJson(reader)
                    metrixVersionSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = ModulesModel()
        return result.copy(metrixVersion = if (metrixVersionSet) metrixVersion else
            result.metrixVersion)
    }

    override fun toJson(writer: JsonWriter, value: ModulesModel?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("Metrix")
        nullableStringAdapter.toJson(writer, value.metrixVersion)
        writer.endObject()
    }
}

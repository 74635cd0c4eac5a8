/*
 * Reads and writes TagsModel as a JSON object by hand, in the same form as Moshi's generated
 * adapters. Reading matches each name by its index in options, skips unknown names, and records
 * for each field whether its name appeared. The result starts from TagsModel() defaults and takes
 * only the fields that were present. Writing emits the eleven fields in a fixed order and rejects
 * a null model. The names app, engine and os.rooted map to the properties packageName, engineName
 * and rooted.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class TagsModelJsonAdapter(moshi: Moshi) : JsonAdapter<TagsModel>() {
    /**
     * These indexes are the branch numbers in fromJson, so reordering names without renumbering
     * the branches puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brand", "app", "engine", "targetSDKVersion", "minSDKVersion", "environment", "level", "os", "os.rooted", "sessionNumber", "attributed")

    /**
     * One adapter per value type is shared by every field of that type; Moshi's built-in String
     * adapter is null-safe, so a JSON null reads as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "brand")
    /**
     * Uses the boxed Integer type so the built-in adapter accepts JSON null rather than failing as
     * it would for primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "targetSDKVersion")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "rooted")

    override fun toString(): String = "GeneratedJsonAdapter(TagsModel)"

    override fun fromJson(reader: JsonReader): TagsModel {
        reader.beginObject()

        // A name that is present with a JSON null still sets its flag, so that null replaces the
        // default.
        var brand: String? = null
        var app: String? = null
        var engine: String? = null
        var targetSDKVersion: Int? = null
        var minSDKVersion: Int? = null
        var environment: String? = null
        var level: String? = null
        var os: String? = null
        var rooted: Boolean? = null
        var sessionNumber: Int? = null
        var attributed: Boolean? = null

        // These flags tell an absent name apart from one present with null.
        var brand_set = false
        var app_set = false
        var engine_set = false
        var targetSDKVersion_set = false
        var minSDKVersion_set = false
        var environment_set = false
        var level_set = false
        var os_set = false
        var rooted_set = false
        var sessionNumber_set = false
        var attributed_set = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its value, so extra keys are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                // If a name repeats, it is read again and the later value wins.
                0 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                    brand_set = true
                }

                1 -> {
                    app = nullableStringAdapter.fromJson(reader)
                    app_set = true
                }

                2 -> {
                    engine = nullableStringAdapter.fromJson(reader)
                    engine_set = true
                }

                3 -> {
                    targetSDKVersion = nullableIntAdapter.fromJson(reader)
                    targetSDKVersion_set = true
                }

                4 -> {
                    minSDKVersion = nullableIntAdapter.fromJson(reader)
                    minSDKVersion_set = true
                }

                5 -> {
                    environment = nullableStringAdapter.fromJson(reader)
                    environment_set = true
                }

                6 -> {
                    level = nullableStringAdapter.fromJson(reader)
                    level_set = true
                }

                7 -> {
                    os = nullableStringAdapter.fromJson(reader)
                    os_set = true
                }

                8 -> {
                    rooted = nullableBooleanAdapter.fromJson(reader)
                    rooted_set = true
                }

                9 -> {
                    sessionNumber = nullableIntAdapter.fromJson(reader)
                    sessionNumber_set = true
                }

                10 -> {
                    attributed = nullableBooleanAdapter.fromJson(reader)
                    attributed_set = true
                }
            }
        }
        reader.endObject()

        // copy keeps the defaults for absent names; for example, {"app":"x"} gives packageName x
        // and every other field as in TagsModel().
        val ret = TagsModel()

        return ret.copy(
            brand = if (brand_set) brand else ret.brand,
            packageName = if (app_set) app else ret.packageName,
            engineName = if (engine_set) engine else ret.engineName,
            targetSDKVersion = if (targetSDKVersion_set) targetSDKVersion else ret.targetSDKVersion,
            minSDKVersion = if (minSDKVersion_set) minSDKVersion else ret.minSDKVersion,
            environment = if (environment_set) environment else ret.environment,
            level = if (level_set) level else ret.level,
            os = if (os_set) os else ret.os,
            rooted = if (rooted_set) rooted else ret.rooted,
            sessionNumber = if (sessionNumber_set) sessionNumber else ret.sessionNumber,
            attributed = if (attributed_set) attributed else ret.attributed
        )
    }

    /**
     * A null value throws a NullPointerException with this message; a nullSafe() wrapper handles
     * null before this point.
     */
    override fun toJson(writer: JsonWriter, value: TagsModel?) {
        val value1 = Objects.requireNonNull<TagsModel>(
            value,
            "value was null! Wrap in .nullSafe() to write nullable values."
        )

        // With serializeNulls off, the writer drops a name whose value is null, so reading that
        // output back gives the field its TagsModel() default rather than null.
        writer.beginObject()
        writer.name("brand")
        nullableStringAdapter.toJson(writer, value1.brand)
        writer.name("app")
        nullableStringAdapter.toJson(writer, value1.packageName)
        writer.name("engine")
        nullableStringAdapter.toJson(writer, value1.engineName)
        writer.name("targetSDKVersion")
        nullableIntAdapter.toJson(writer, value1.targetSDKVersion)
        writer.name("minSDKVersion")
        nullableIntAdapter.toJson(writer, value1.minSDKVersion)
        writer.name("environment")
        nullableStringAdapter.toJson(writer, value1.environment)
        writer.name("level")
        nullableStringAdapter.toJson(writer, value1.level)
        writer.name("os")
        nullableStringAdapter.toJson(writer, value1.os)
        writer.name("os.rooted")
        nullableBooleanAdapter.toJson(writer, value1.rooted)
        writer.name("sessionNumber")
        nullableIntAdapter.toJson(writer, value1.sessionNumber)
        writer.name("attributed")
        nullableBooleanAdapter.toJson(writer, value1.attributed)
        writer.endObject()
    }
}

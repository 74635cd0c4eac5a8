/*
 * Serializes SentryCrashModel as a seven-key JSON object and parses it back. When built, it asks
 * Moshi for one adapter per field type; message and release share a String adapter, and the
 * exception array uses a parameterized List<ExceptionModel> adapter. fromJson reads each known key
 * into a local variable with its own set flag and skips unknown entries. It then builds the result
 * by copying those values over a default instance. toJson writes names in the same order as
 * options and passes every field, null or not, to its adapter.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SentryCrashModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SentryCrashModel>() {
    /**
     * List positions 0 to 6 are the indices matched in fromJson, so reordering names here without
     * renumbering the branches would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "release", "modules",
        "contexts", "tags", "extra", "sentry.interfaces.Exception")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        setOf(), "message")

    private val nullableModulesModelAdapter: JsonAdapter<ModulesModel?> =
            moshi.adapter(ModulesModel::class.java, setOf(), "modules")

    private val nullableContextModelAdapter: JsonAdapter<ContextModel?> =
            moshi.adapter(ContextModel::class.java, setOf(), "contexts")

    private val nullableTagsModelAdapter: JsonAdapter<TagsModel?> =
            moshi.adapter(TagsModel::class.java, setOf(), "tags")

    private val nullableExtrasModelAdapter: JsonAdapter<ExtrasModel?> =
            moshi.adapter(ExtrasModel::class.java, setOf(), "extra")

    /**
     * The parameterized type lets Moshi pick an adapter for the ExceptionModel elements instead of
     * treating the value as a raw List.
     */
    private val nullableListOfExceptionModelAdapter: JsonAdapter<List<ExceptionModel>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ExceptionModel::class.java),
            setOf(), "exception")

    override fun toString(): String = "GeneratedJsonAdapter(SentryCrashModel)"

    override fun fromJson(reader: JsonReader): SentryCrashModel {
        var message: String? = null
        var release: String? = null
        var modules: ModulesModel? = null
        var contexts: ContextModel? = null
        var tags: TagsModel? = null
        var extra: ExtrasModel? = null
        var exception: List<ExceptionModel>? = null
        // A flag marks a key as seen even when its value is an explicit null, while keys that were
        // never seen take the constructor default instead.
        var messageSet = false
        var releaseSet = false
        var modulesSet = false
        var contextsSet = false
        var tagsSet = false
        var extraSet = false
        var exceptionSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    messageSet = true
                }
                1 -> {
                    release = nullableStringAdapter.fromJson(reader)
                    releaseSet = true
                }
                2 -> {
                    modules = nullableModulesModelAdapter.fromJson(reader)
                    modulesSet = true
                }
                3 -> {
                    contexts = nullableContextModelAdapter.fromJson(reader)
                    contextsSet = true
                }
                4 -> {
                    tags = nullableTagsModelAdapter.fromJson(reader)
                    tagsSet = true
                }
                5 -> {
                    extra = nullableExtrasModelAdapter.fromJson(reader)
                    extraSet = true
                }
                6 -> {
                    exception = nullableListOfExceptionModelAdapter.fromJson(reader)
                    exceptionSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Defaults for absent keys come from this instance, so changing a default in
        // SentryCrashModel changes what a missing key parses to.
        val result = SentryCrashModel()
        return result.copy(message = if (messageSet) message else result.message, release =
        if (releaseSet) release else result.release, modules = if (modulesSet) modules else
            result.modules, contexts = if (contextsSet) contexts else result.contexts, tags = if (tagsSet) tags
        else result.tags, extra = if (extraSet) extra else result.extra, exception = if (exceptionSet) exception
        else result.exception)
    }

    override fun toJson(writer: JsonWriter, value: SentryCrashModel?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Whether null fields appear as entries depends on the writer's null-serialization
        // setting, not on this method.
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("release")
        nullableStringAdapter.toJson(writer, value.release)
        writer.name("modules")
        nullableModulesModelAdapter.toJson(writer, value.modules)
        writer.name("contexts")
        nullableContextModelAdapter.toJson(writer, value.contexts)
        writer.name("tags")
        nullableTagsModelAdapter.toJson(writer, value.tags)
        writer.name("extra")
        nullableExtrasModelAdapter.toJson(writer, value.extra)
        writer.name("sentry.interfaces.Exception")
        nullableListOfExceptionModelAdapter.toJson(writer, value.exception)
        writer.endObject()
    }
}

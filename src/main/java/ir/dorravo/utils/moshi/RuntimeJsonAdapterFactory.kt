/*
 * Lets Moshi read and write a class hierarchy through its base type by giving each subtype a
 * label. Subtypes are registered as label and class pairs kept in two maps, and create answers
 * only for the unannotated base type. Reading loads the whole object as a map, picks the class
 * from the label field and hands the map to that class's own adapter; writing runs the class's own
 * adapter and puts the label field first.
 */
package ir.dorravo.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Reads and writes subtypes of [baseType], chosen by the string in the [labelKey] field. A subtype
 * that writes that field itself keeps its own value there; the label is added to those that don't.
 */
class RuntimeJsonAdapterFactory<T> private constructor(
    private val baseType: Class<T>,
    private val labelKey: String
) : JsonAdapter.Factory {
    private val labelToType = LinkedHashMap<String, Class<out T>>()
    /**
     * Reverse of labelToType; withSubtype fills both together, so each label and each class appear
     * at most once.
     */
    private val typeToLabel = LinkedHashMap<Class<*>, String>()

    /**
     * Registers [subtype] under [label] in this factory and returns it.
     */
    fun withSubtype(subtype: Class<out T>, label: String): RuntimeJsonAdapterFactory<T> {
        require(label !in labelToType && subtype !in typeToLabel) { "$subtype or $label is already registered" }
        labelToType[label] = subtype
        typeToLabel[subtype] = label
        return this
    }

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Null passes the request on to other factories; a subtype's class is a different raw
        // type, so asking Moshi for its adapter below does not come back here.
        if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) return null
        val objectAdapter = moshi.adapter(Any::class.java)
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                // The object is read whole first because the label may sit anywhere among its
                // fields.
                val value = reader.readJsonValue() as? Map<*, *>
                    ?: throw JsonDataException("Expected an object at ${reader.path}")
                val label = value[labelKey] as? String
                    ?: throw JsonDataException("Missing label '$labelKey' at ${reader.path}")
                val subtype = labelToType[label]
                    ?: throw JsonDataException("Unknown label '$label' for ${baseType.simpleName}")
                return moshi.adapter<Any>(subtype).fromJsonValue(value)
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                // The lookup uses the exact runtime class, so a subclass of a registered subtype
                // is rejected.
                val label = typeToLabel[value!!.javaClass]
                    ?: throw IllegalArgumentException("${value.javaClass} is not a registered subtype")
                val fields = moshi.adapter<Any>(value.javaClass).toJsonValue(value) as Map<*, *>
                // Fields are added after the label, so a subtype field with the same key replaces
                // the value while the key stays first: with labelKey "type" and label "L", fields
                // {a:1, type:"x"} are written as {type:"x", a:1}.
                objectAdapter.toJson(writer, linkedMapOf<Any?, Any?>(labelKey to label) + fields)
            }
        }.nullSafe()
    }

    companion object {
        @JvmStatic
        fun <T> of(baseType: Class<T>, labelKey: String) = RuntimeJsonAdapterFactory(baseType, labelKey)
    }
}

/*
 * Moshi factory that supplies the EventTags adapter; returning null for every other type lets
 * Moshi go on to its next factory.
 */
package ir.dorravo.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.EventTags
import java.lang.reflect.Type

object MessagingJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? = when (type) {
        EventTags::class.java -> EventTags.EventTagsJsonAdapter(moshi)
        else -> null
    }
}

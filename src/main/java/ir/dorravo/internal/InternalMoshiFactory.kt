package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.messaging.stamp.Stamp
import java.lang.reflect.Type

/**
 * Writes every Stamp through its own StampJsonAdapter.
 */
class InternalMoshiFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (annotations.isEmpty() && Stamp::class.java.isAssignableFrom(Types.getRawType(type))) {
            Stamp.StampJsonAdapter(moshi)
        } else {
            null
        }
}

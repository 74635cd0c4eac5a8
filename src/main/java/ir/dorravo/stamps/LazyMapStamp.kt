/*
 * Base for stamps whose map is built once: the first access to lazyMap, including through
 * writeJson, calls toMap and caches the result. Later writes reuse that cached map, and Kotlin's
 * default lazy makes the first computation synchronized.
 */
package ir.dorravo.stamps

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.config.writeMap
import ir.dorravo.messaging.stamp.Stamp

internal abstract class LazyMapStamp : Stamp() {

    internal val lazyMap: Map<String, Any?> by lazy { toMap() }

    abstract override fun toMap(): Map<String, Any?>

    override fun writeJson(moshi: Moshi, writer: JsonWriter) =
        writeMap(moshi, writer, lazyMap)
}

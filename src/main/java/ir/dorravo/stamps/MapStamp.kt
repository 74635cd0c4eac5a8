/*
 * Base for stamps rebuilt on every write: writeJson calls toMap each time, so the values reflect
 * the state at serialization.
 */
package ir.dorravo.stamps

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.config.writeMap
import ir.dorravo.messaging.stamp.Stamp

internal abstract class MapStamp : Stamp() {

    abstract override fun toMap(): Map<String, Any?>

    override fun writeJson(moshi: Moshi, writer: JsonWriter) = writeMap(moshi, writer, toMap())
}

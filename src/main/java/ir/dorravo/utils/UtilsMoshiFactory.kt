package ir.dorravo.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import ir.dorravo.deviceinfo.Time
import java.util.concurrent.TimeUnit

/**
 * A Time is written as its length in milliseconds and read back in milliseconds.
 */
private object TimeJsonAdapter : JsonAdapter<Time>() {
    override fun fromJson(reader: JsonReader): Time = Time(reader.nextLong(), TimeUnit.MILLISECONDS)

    override fun toJson(writer: JsonWriter, value: Time?) {
        writer.value(value!!.toMilliseconds())
    }
}

val utilsMoshiFactory = JsonAdapter.Factory { type, annotations, _ ->
    if (annotations.isEmpty() && type == Time::class.java) TimeJsonAdapter.nullSafe() else null
}

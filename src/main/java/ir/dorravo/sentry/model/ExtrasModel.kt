/*
 * Nullable extras for a crash report, stored under the JSON keys "events count" and "uses
 * Proguard".
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExtrasModel(
    @Json(name = "events count")
    var eventsCount: Int? = null,

    @Json(name = "uses Proguard")
    var usesProguard: Boolean? = null
)

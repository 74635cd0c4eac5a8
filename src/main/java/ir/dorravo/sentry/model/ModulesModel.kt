/*
 * Holds one nullable version string mapped to a single JSON key.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModulesModel(
    @Json(name = "Metrix")
    var metrixVersion: String? = null
)

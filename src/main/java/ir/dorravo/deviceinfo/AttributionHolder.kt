package ir.dorravo.deviceinfo

import android.net.Uri

internal data class AttributionData(
    val source: String? = null,
    val campaign: String? = null,
    val adSet: String? = null,
    val ad: String? = null
)

/**
 * The campaign the install came from, read from the utm parameters of the install referrer.
 */
internal class AttributionHolder(private val referrerHolder: ReferrerHolder) {
    val attributionData: AttributionData
        get() {
            val referrer = referrerHolder.referrerData.referrer ?: return AttributionData()
            val query = Uri.parse("?$referrer")
            return AttributionData(
                query.getQueryParameter("utm_source"),
                query.getQueryParameter("utm_campaign"),
                query.getQueryParameter("utm_content"),
                query.getQueryParameter("utm_term")
            )
        }
}

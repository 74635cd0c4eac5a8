/*
 * Holds one geocoded address as nullable text fields plus the coordinates the geocoder reported
 * for it, and flattens them into a string-keyed map for serialization or reporting.
 */
package ir.dorravo.deviceinfo

internal data class LocationAddressInfo(
    val featureName: String? = null,
    val adminArea: String? = null,
    val subAdminArea: String? = null,
    val locality: String? = null,
    val subLocality: String? = null,
    val thoroughfare: String? = null,
    val subThoroughfare: String? = null,
    val premises: String? = null,
    val postalCode: String? = null,
    val countryCode: String? = null,
    val countryName: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
) {
    /**
     * Keys repeat the property names except the coordinates, which become "lat" and "lon"; absent
     * fields stay as null entries rather than being dropped.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "featureName" to featureName,
            "adminArea" to adminArea,
            "subAdminArea" to subAdminArea,
            "locality" to locality,
            "subLocality" to subLocality,
            "thoroughfare" to thoroughfare,
            "subThoroughfare" to subThoroughfare,
            "premises" to premises,
            "postalCode" to postalCode,
            "countryCode" to countryCode,
            "countryName" to countryName,
            "lat" to latitude,
            "lon" to longitude
        )
    }
}

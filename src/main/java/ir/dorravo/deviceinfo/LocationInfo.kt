package ir.dorravo.deviceinfo

/**
 * Data class to hold info related to a location of the device.
 *
 * @property latitude latitude value if obtainable, otherwise `null`.
 * @property longitude longitude value if obtainable, otherwise `null`.
 * @property addressInfo data class holding address info, or `null` if not
 * obtainable.
 */
internal data class LocationInfo(
    val latitude: Double?,
    val longitude: Double?,
    val addressInfo: LocationAddressInfo?
)

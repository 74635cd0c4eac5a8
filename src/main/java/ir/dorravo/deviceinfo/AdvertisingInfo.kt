/*
 * Holds an advertising ID and a limit-ad-tracking flag, both null by default.
 */
package ir.dorravo.deviceinfo

internal data class AdvertisingInfo(
    val advertisingId: String? = null,
    val isLimitAdTrackingEnabled: Boolean? = null
)

/*
 * Builds the location stamp from the location helper's resolved location, cached once per instance
 * by LazyMapStamp. When no location resolves, lat, lon and address are all null. The address is
 * also null when the location has no address info.
 */
package ir.dorravo.stamps

import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType

internal class LocationInfoStamp : LazyMapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.LOCATION_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val locationInfo = (metrix as MarkerImpl).locationInfoHelperProvider.get().resolveLocation()
        return mapOf(
            "lat" to locationInfo?.latitude,
            "lon" to locationInfo?.longitude,
            "address" to locationInfo?.addressInfo?.toMap()
        )
    }
}

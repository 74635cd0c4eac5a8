package ir.dorravo.dispatch.stamps

import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType
import ir.dorravo.stamps.MapStamp

/**
 * The system's advertising attributes.
 */
internal class AdInfoStamp : MapStamp() {
    override val type: StampType = StampType.SYSTEM_ATTRIBUTES_STAMP

    override fun toMap(): Map<String, Any?> {
        val adInfo = (SdkState.component as MarkerImpl).deviceInfoHelperProvider.get().advertisingInfo
        return mapOf("adId" to adInfo.advertisingId, "limitAdTracking" to adInfo.isLimitAdTrackingEnabled)
    }
}

/*
 * Builds the acquisition stamp from the SDK component's attribution data, taking source, campaign,
 * ad set and ad, and rebuilds it on every JSON write because it extends MapStamp.
 */
package ir.dorravo.stamps

import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType

internal class AcquisitionInfoStamp : MapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.ACQUISITION_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        // The cast assumes the component held in SdkState is a MarkerImpl; any other Marker
        // implementation throws ClassCastException here.
        val data = (metrix as MarkerImpl).attribution().attributionData
        return mapOf(
            "source" to data.source,
            "campaign" to data.campaign,
            "adSet" to data.adSet,
            "ad" to data.ad
        )
    }
}

/*
 * Builds the referrer stamp from the SDK component's referrer data: availability, install begin
 * time, referral time and the referrer string. Extending MapStamp, it re-reads this data on every
 * JSON write.
 */
package ir.dorravo.stamps

import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType

internal class ReferrerInfoStamp : MapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.REFERRER_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val data = (metrix as MarkerImpl).referrer().referrerData
        return mapOf(
            "available" to data.available,
            "ibt" to data.installBeginTime,
            "referralTime" to data.referralTime,
            "referrer" to data.referrer
        )
    }
}

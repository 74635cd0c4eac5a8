package ir.dorravo.dispatch.stamps

import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType
import ir.dorravo.stamps.MapStamp

/**
 * The user id the server assigned; empty before the first accepted parcel.
 */
internal class UserIdStamp : MapStamp() {
    override val type: StampType = StampType.USER_INFO_STAMP

    override fun toMap(): Map<String, Any?> =
        mapOf("userId" to (SdkState.component as MarkerImpl).userInfoHolder.getUserId())
}

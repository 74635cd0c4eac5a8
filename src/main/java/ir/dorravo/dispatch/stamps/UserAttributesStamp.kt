package ir.dorravo.dispatch.stamps

import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType
import ir.dorravo.stamps.MapStamp

/**
 * The attributes the app set for its user, as stored when the parcel is written.
 */
internal class UserAttributesStamp : MapStamp() {
    override val type: StampType = StampType.USER_GLOBAL_ATTRIBUTES_STAMP

    override fun toMap(): Map<String, Any?> =
        (SdkState.component as MarkerImpl).eventManager.userConfiguration.userAttributes.toMap()
}

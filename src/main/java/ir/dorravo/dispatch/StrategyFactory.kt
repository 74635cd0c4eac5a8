package ir.dorravo.dispatch

import h.b.a.b.p
import ir.dorravo.stamps.AcquisitionInfoStamp
import ir.dorravo.dispatch.stamps.AdInfoStamp
import ir.dorravo.stamps.AppInfoStamp
import ir.dorravo.stamps.ConnectionInfoStamp
import ir.dorravo.stamps.DeviceInfoStamp
import ir.dorravo.stamps.LocationInfoStamp
import ir.dorravo.stamps.ReferrerInfoStamp
import ir.dorravo.stamps.SimInfoStamp
import ir.dorravo.dispatch.stamps.UniqueIdStamp
import ir.dorravo.dispatch.stamps.UserIdStamp
import ir.dorravo.messaging.stamp.Stamp
import ir.dorravo.messaging.stamp.StampType

internal class StrategyFactory {
    /**
     * One stamp per StampType, in values() order. The when has no else, so a new StampType will
     * not compile until it gets a branch.
     */
    fun createAllStrategies(): p<List<Stamp>> = StampType.values()
        .map { type ->
            when (type) {
                StampType.ACQUISITION_INFO -> AcquisitionInfoStamp()
                StampType.APP_INFO -> AppInfoStamp()
                StampType.STORE_INSTALL_REFERRER -> ReferrerInfoStamp()
                StampType.LOCATION -> LocationInfoStamp()
                StampType.CONNECTION -> ConnectionInfoStamp()
                StampType.DEVICE_INFO -> DeviceInfoStamp()
                StampType.SIM_INFO -> SimInfoStamp()
                StampType.AD_INFO -> AdInfoStamp()
                StampType.USER_ID -> UserIdStamp()
                StampType.UNIQUE_ID -> UniqueIdStamp()
            }
        }
        .let { p.g(it) }
}

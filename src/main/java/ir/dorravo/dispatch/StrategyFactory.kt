/*
 * Builds one stamp object for each StampType value and returns the whole list wrapped in a Single.
 * The list follows the declaration order of StampType.values().
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.core.Single
import ir.dorravo.stamps.AcquisitionInfoStamp
import ir.dorravo.dispatch.stamps.AdInfoStamp
import ir.dorravo.stamps.AppInfoStamp
import ir.dorravo.stamps.ConnectionInfoStamp
import ir.dorravo.stamps.DeviceInfoStamp
import ir.dorravo.stamps.LocationInfoStamp
import ir.dorravo.stamps.ReferrerInfoStamp
import ir.dorravo.stamps.SimInfoStamp
import ir.dorravo.dispatch.stamps.UserAttributesStamp
import ir.dorravo.dispatch.stamps.UserIdStamp
import ir.dorravo.messaging.stamp.Stamp
import ir.dorravo.messaging.stamp.StampType

internal class StrategyFactory {
    /**
     * The when is used as an expression over every constant, so a new StampType constant stops
     * compilation until it gets a branch here. The stamps are built when this method is called,
     * not on subscription, because Single.just receives a finished list.
     */
    fun createAllStrategies(): Single<List<Stamp>> = StampType.values()
        .map { type ->
            when (type) {
                // Each type maps to a new instance, so repeated calls never share stamp objects.
                StampType.ACQUISITION_INFO_STAMP -> AcquisitionInfoStamp()
                StampType.APP_INFO_STAMP -> AppInfoStamp()
                StampType.REFERRER_INFO_STAMP -> ReferrerInfoStamp()
                StampType.LOCATION_INFO_STAMP -> LocationInfoStamp()
                StampType.CONNECTION_INFO_STAMP -> ConnectionInfoStamp()
                StampType.DEVICE_INFO_STAMP -> DeviceInfoStamp()
                StampType.SIM_INFO_STAMP -> SimInfoStamp()
                StampType.SYSTEM_ATTRIBUTES_STAMP -> AdInfoStamp()
                StampType.USER_INFO_STAMP -> UserIdStamp()
                StampType.USER_GLOBAL_ATTRIBUTES_STAMP -> UserAttributesStamp()
            }
        }
        .let { Single.just(it) }
}

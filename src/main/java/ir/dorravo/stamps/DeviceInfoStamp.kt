/*
 * Builds the device info stamp: OS, locale, hardware build strings, identifiers and a nested
 * screen description, computed once per stamp through LazyMapStamp. The IMEI, Android ID and MAC
 * address entries hold the value returned by metrixExecutor.execute for their lambdas. Most
 * lookups that could throw catch Throwable and report null for that key instead of failing the
 * whole map. Build strings are lowercased with toLowerCaseUs. The screen entry combines the
 * helper's display size and orientation with the size class, density and long/normal format from
 * the current resources.
 */
package ir.dorravo.stamps

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.config.toLowerCaseUs
import ir.dorravo.deviceinfo.ScreenInfo
import ir.dorravo.messaging.stamp.StampType
import java.util.Locale

internal class DeviceInfoStamp : LazyMapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.DEVICE_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val deviceInfoHelper = (metrix as MarkerImpl).deviceInfoHelperProvider.get()
        val metrixExecutor = (metrix as MarkerImpl).metrixExecutor()
        return mapOf(
            "os" to "android",
            "osVersionName" to Build.VERSION.RELEASE.toLowerCaseUs(),
            "osVersion" to Build.VERSION.SDK_INT,
            "deviceLang" to Locale.getDefault().displayLanguage.toLowerCaseUs(),
            "imei" to metrixExecutor.execute {
                try {
                    // The IMEI is requested only when READ_PHONE_STATE is granted; a null
                    // telephony manager or any thrown error gives null.
                    if (deviceInfoHelper.context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        deviceInfoHelper.telephonyManager?.deviceId
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
            },
            "androidId" to metrixExecutor.execute {
                Settings.Secure.getString(deviceInfoHelper.context.contentResolver, "android_id").toLowerCaseUs()
            },
            "androidAdId" to deviceInfoHelper.advertisingInfo.advertisingId,
            "limitAdEnabled" to deviceInfoHelper.advertisingInfo.isLimitAdTrackingEnabled,
            "facebookAttributionId" to try {
                // Queries the aid column of that content provider. A null cursor, an empty cursor
                // or any exception all give null.
                val cursor = deviceInfoHelper.context.contentResolver.query(
                    Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                    arrayOf("aid"), null, null, null
                )
                if (cursor == null) {
                    null
                } else if (cursor.moveToFirst()) {
                    // The cursor is closed on both the found and the empty paths before the value
                    // is returned.
                    val attributionId = cursor.getString(cursor.getColumnIndex("aid"))
                    cursor.close()
                    attributionId.toLowerCaseUs()
                } else {
                    cursor.close()
                    null
                }
            } catch (e: Throwable) {
                null
            },
            "amazonAdvertisingId" to if ("Amazon" == Build.MANUFACTURER) {
                Settings.Secure.getString(deviceInfoHelper.context.contentResolver, "advertising_id").toLowerCaseUs()
            } else {
                null
            },
            "amazonLimit" to if ("Amazon" == Build.MANUFACTURER) {
                // The value 2 is the fallback getInt returns when the limit_ad_tracking setting is
                // missing.
                Settings.Secure.getInt(deviceInfoHelper.context.contentResolver, "limit_ad_tracking", 2)
            } else {
                null
            },
            "model" to Build.MODEL.toLowerCaseUs(),
            "brand" to Build.BRAND.toLowerCaseUs(),
            "manufacturer" to Build.MANUFACTURER.toLowerCaseUs(),
            "board" to Build.BOARD.toLowerCaseUs(),
            "product" to Build.PRODUCT.toLowerCaseUs(),
            "designName" to Build.DEVICE.toLowerCaseUs(),
            "displayName" to Build.DISPLAY.toLowerCaseUs(),
            "bootloaderVersion" to Build.BOOTLOADER.toLowerCaseUs(),
            "cpuAbi" to deviceInfoHelper.getCpuAbi(),
            "macAddress" to metrixExecutor.execute {
                try {
                    // The MAC address is read only with ACCESS_WIFI_STATE granted. A null Wi-Fi
                    // manager or connection info leaves the address null, and that possibly null
                    // value is passed to toLowerCaseUs.
                    if (deviceInfoHelper.context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                        val macAddress = deviceInfoHelper.wifiManager?.connectionInfo?.macAddress
                        macAddress.toLowerCaseUs()
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
            },
            "rooted" to deviceInfoHelper.isRooted(),
            "screen" to run {
                val screenSize = deviceInfoHelper.getDisplaySize()
                // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class bits
                // for the check below.
                val layoutSize = deviceInfoHelper.context.resources.configuration.screenLayout and
                        Configuration.SCREENLAYOUT_SIZE_MASK
                // Only the known size classes (small, normal, large, xlarge) are reported
                val sizeCategory = when (layoutSize) {
                    Configuration.SCREENLAYOUT_SIZE_SMALL, Configuration.SCREENLAYOUT_SIZE_NORMAL,
                    Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE -> layoutSize
                    else -> null
                }
                // Density is read on its own, so a failure here nulls only this value and not the
                // whole screen entry.
                val density = try {
                    deviceInfoHelper.context.resources.displayMetrics.densityDpi
                } catch (e: Throwable) {
                    null
                }
                val orientation = deviceInfoHelper.getScreenOrientation()
                // The long mask separates long from normal aspect layouts; an undefined value
                // gives a null format.
                val format = when (deviceInfoHelper.context.resources.configuration.screenLayout and
                        Configuration.SCREENLAYOUT_LONG_MASK) {
                    Configuration.SCREENLAYOUT_LONG_NO -> "normal"
                    Configuration.SCREENLAYOUT_LONG_YES -> "long"
                    else -> null
                }
                // The display size's x and y are passed by position with size class, density,
                // orientation and format, and the result is nested as a map under screen.
                ScreenInfo(sizeCategory, screenSize.x, screenSize.y, density, orientation, format).toMap()
            }
        )
    }
}

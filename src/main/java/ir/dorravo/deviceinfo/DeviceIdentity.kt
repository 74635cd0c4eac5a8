package ir.dorravo.deviceinfo

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.File

/**
 * Reads what the device tells about itself.
 */
internal class DeviceIdentity(val context: Context) {
    val telephonyManager: TelephonyManager? by lazy {
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    }

    val wifiManager: WifiManager? by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }

    /**
     * Asked of Google Play services on first use, off the main thread; where they are missing
     * both fields are null.
     */
    val advertisingInfo: AdvertisingInfo by lazy {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).let {
                AdvertisingInfo(it.id, it.isLimitAdTrackingEnabled)
            }
        } catch (e: Exception) {
            AdvertisingInfo()
        }
    }

    fun getAdvertisingId(): String? = advertisingInfo.advertisingId

    fun getIdentifier(): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getMemoryInfo(): MemoryInfo? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return null
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)
        return MemoryInfo(info.totalMem, info.availMem, info.lowMemory)
    }

    /**
     * A test-keys build or an su binary on a usual path counts as rooted.
     */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    fun getDisplaySize(): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    fun getCpuAbi(): String? = Build.SUPPORTED_ABIS.firstOrNull()

    fun getScreenOrientation(): String? = when (context.resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> "portrait"
        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
        else -> null
    }
}

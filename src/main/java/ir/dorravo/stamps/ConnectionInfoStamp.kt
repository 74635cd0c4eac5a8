/*
 * Builds the connection info stamp by classifying the active network as Wi-Fi, cellular, not
 * connected or unknown, then adding details for that type. On API 23 and above it reads the
 * transports of the active network's NetworkCapabilities; below that it uses the older NetworkInfo
 * type. Any exception during classification is logged and treated as Unknown, so the map always
 * holds at least connectionType. The map is computed once per instance through LazyMapStamp.
 */
package ir.dorravo.stamps

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.log.MetrixLogger
import ir.dorravo.messaging.stamp.StampType
import ir.dorravo.utils.NetworkType

internal class ConnectionInfoStamp : LazyMapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.CONNECTION_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val networkInfoHelper = (metrix as MarkerImpl).networkInfoHelperProvider.get()
        val networkType: NetworkType = try {
            val context = networkInfoHelper.context
            // Without ACCESS_NETWORK_STATE no connectivity query is made and the type is Unknown.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
                NetworkType.Unknown
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val manager = networkInfoHelper.connectivityManager()
                if (manager != null) {
                    val networkCapabilities = manager.getNetworkCapabilities(
                        networkInfoHelper.connectivityManager()?.activeNetwork
                    )
                    when {
                        networkCapabilities == null -> NetworkType.Unknown
                        // Wi-Fi is checked before cellular, so a network that reports both
                        // transports is classified as Wi-Fi.
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                            NetworkType.WifiType(networkInfoHelper.wifiBssid())
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                            networkInfoHelper.cellularNetworkType()
                        else -> NetworkType.Unknown
                    }
                } else {
                    NetworkType.Unknown
                }
            } else {
                // The manager may be null on this path too; the safe call then gives a null
                // activeNetworkInfo, which maps to Unknown.
                val manager = networkInfoHelper.connectivityManager()
                val activeNetworkInfo = manager?.activeNetworkInfo
                when {
                    activeNetworkInfo == null -> NetworkType.Unknown
                    // Only this legacy path produces NotConnected, for a network that is present
                    // but not connected; the API 23+ branch never yields it.
                    !activeNetworkInfo.isConnected -> NetworkType.NotConnected
                    activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE -> networkInfoHelper.cellularNetworkType()
                    activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ->
                        NetworkType.WifiType(networkInfoHelper.wifiBssid())
                    else -> NetworkType.Unknown
                }
            }
        } catch (e: Exception) {
            MetrixLogger.logErrorWithCause("Utils", "Failed to get network type in NetworkInfoHelper", e)
            NetworkType.Unknown
        }
        // connectionType holds the raw value of whichever NetworkType was chosen; the extra keys
        // below depend on its subclass.
        val connectionInfoJson = mutableMapOf<String, Any?>("connectionType" to networkType.rawValue)

        // Cellular types add radio details, with dataAvailability always true here; types that are
        // neither cellular nor Wi-Fi add no further keys.
        if (networkType is NetworkType.CellularType) {
            with(networkType) {
                connectionInfoJson.put("networkType", readableNetworkType)
                connectionInfoJson.put("dataAvailability", true)
                connectionInfoJson.put("networkGeneration", networkGeneration)
                connectionInfoJson.put("mnc", mnc)
                connectionInfoJson.put("mcc", mcc)
                connectionInfoJson.put("gsmCid", gsmCid)
                connectionInfoJson.put("gsmLac", gsmLac)
            }
        } else if (networkType is NetworkType.WifiType) {
            networkType.apply {
                // Wi-Fi adds only the BSSID that wifiBssid returned when the type was built.
                connectionInfoJson.put("wifiRouterBSSId", bssid)
            }
        }
        return connectionInfoJson
    }
}

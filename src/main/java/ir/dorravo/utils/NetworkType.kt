package ir.dorravo.utils

/**
 * The kind of the active network; [rawValue] is what the connection stamp reports.
 */
internal sealed class NetworkType(val rawValue: String) {
    object Unknown : NetworkType("unknown")

    object NotConnected : NetworkType("not_connected")

    class WifiType(val bssid: String?) : NetworkType("wifi")

    class CellularType(
        val readableNetworkType: String?,
        val networkGeneration: String?,
        val mnc: String?,
        val mcc: String?,
        val gsmCid: Int?,
        val gsmLac: Int?
    ) : NetworkType("cellular")
}

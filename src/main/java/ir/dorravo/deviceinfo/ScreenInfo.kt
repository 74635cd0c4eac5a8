package ir.dorravo.deviceinfo

/**
 * Data class to hold info related to the screen of the device.
 *
 * @property layoutSize the screen layout size of the device.
 * @property width the screen width of device, or `null` if not obtainable.
 * @property height the screen height of device, or `null` if not obtainable.
 * @property density the dpi of device, or `null` if not obtainable.
 * @property orientation the screen orientation of device, or `null` if not
 * obtainable.
 * @property screenFormat the screen format of device, or `null` if not
 * obtainable.
 */
internal data class ScreenInfo(
    val layoutSize: Int?,
    val width: Int?,
    val height: Int?,
    val density: Int?,
    val orientation: String?,
    val screenFormat: String?
) {
    /**
     * Keys match the property names, and null values are kept as entries, so the map always holds
     * six keys.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        Pair("layoutSize", layoutSize),
        Pair("width", width),
        Pair("height", height),
        Pair("density", density),
        Pair("orientation", orientation),
        Pair("screenFormat", screenFormat)
    )
}

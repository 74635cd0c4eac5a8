package flutter.image.compress.core

/**
 * Switches the image-compress debug log on and off.
 */
object DebugMode {
    @JvmStatic
    var isEnabled = false
}

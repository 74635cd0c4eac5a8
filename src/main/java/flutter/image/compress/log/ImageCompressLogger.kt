/*
 * Logs a message at info level, only while debug mode is enabled.
 */
package flutter.image.compress.log

import android.util.Log
import flutter.image.compress.core.DebugMode

fun Any.logDebug(msg: Any?) {
    if (DebugMode.isEnabled) {
        Log.i("flutter_image_compress", msg?.toString() ?: "null")
    }
}

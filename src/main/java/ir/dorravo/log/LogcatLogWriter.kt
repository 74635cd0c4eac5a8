/*
 * Writes log items to Android's logcat, choosing the Log method from the item's override level if
 * set, else from its own level. Nothing is written when levelFilter is null or above that
 * effective level. The tag is the base tag, optionally followed by the item's tags, and the
 * message can carry the item's data map.
 */
package ir.dorravo.log

import android.util.Log
import ir.dorravo.utils.log.LogLevel

internal class LogcatLogWriter(
    private val logTag: String,
    private val levelFilter: LogLevel?,
    private val includeData: Boolean,
    private val includeTags: Boolean
) : LogWriter {
    override fun write(logItem: Logger.LogItem) {
        if (levelFilter != null && levelFilter <= (logItem.levelOverride ?: logItem.level)) {
            var tag = if (!includeTags) logTag else logTag + " " + logItem.tags.joinToString(" , ")
            // Clipped to 23 characters, e.g. a 30-character tag keeps only its first 23.
            if (tag.length > 23) {
                tag = tag.substring(0, 23)
            }
            var message = logItem.message
            val ex = logItem.throwable
            if (includeData) {
                message += "  ${logItem.logData}"
            }
            val level = logItem.levelOverride ?: logItem.level
            // Without a throwable, a null message is written as an empty string; with one, a WTF
            // item with a null message uses the throwable-only overload.
            if (ex == null) {
                when (level) {
                    LogLevel.TRACE -> Log.v(tag, message ?: "")
                    LogLevel.DEBUG -> Log.d(tag, message ?: "")
                    LogLevel.INFO -> Log.i(tag, message ?: "")
                    LogLevel.WARN -> Log.w(tag, message ?: "")
                    LogLevel.ERROR -> Log.e(tag, message ?: "")
                    LogLevel.WTF -> Log.wtf(tag, message ?: "")
                }
            } else {
                when (level) {
                    LogLevel.TRACE -> Log.v(tag, message, ex)
                    LogLevel.DEBUG -> Log.d(tag, message, ex)
                    LogLevel.INFO -> Log.i(tag, message, ex)
                    LogLevel.WARN -> Log.w(tag, message, ex)
                    LogLevel.ERROR -> Log.e(tag, message, ex)
                    LogLevel.WTF -> {
                        if (message == null) Log.wtf(tag, ex) else Log.wtf(tag, message, ex)
                    }
                }
            }
        }
    }
}

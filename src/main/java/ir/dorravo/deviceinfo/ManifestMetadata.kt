/*
 * Reads typed values from this app's manifest meta-data Bundle, which is fetched once at
 * construction. If that Bundle is missing, getString returns null and getBoolean returns its
 * default.
 */
package ir.dorravo.deviceinfo

import android.os.Bundle
import ir.dorravo.MetrixManifestException
import java.util.Locale

internal class ManifestMetadata(applicationInfoHelper: AppInfoHelper) {

    private val metaData: Bundle? = AppInfoHelper.getMetaData(applicationInfoHelper)

    /**
     * A blank result, whether stored or the default, comes back as null. So "  " never reaches
     * callers.
     */
    fun getString(key: String, defaultValue: String?): String? =
        metaData?.getString(key, defaultValue)?.takeIf { it.isNotBlank() }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val exception = MetrixManifestException(
            "Invalid value for key '$key' in manifest, should " +
                "be either 'true' or 'false'"
        )
        // Strings match case-insensitively: "YES" lowercases to "yes" and gives true. An Int such
        // as 2, or any other type, throws the exception built above.
        return when (val obj = metaData?.get(key)) {
            null -> defaultValue
            is Boolean -> obj
            is String -> when (obj.lowercase(Locale.ROOT)) {
                "true" -> true
                "false" -> false
                "yes" -> true
                "no" -> false
                "1" -> true
                "0" -> false
                else -> throw exception
            }
            is Int -> when (obj) {
                1 -> true
                0 -> false
                else -> throw exception
            }
            else -> throw exception
        }
    }
}

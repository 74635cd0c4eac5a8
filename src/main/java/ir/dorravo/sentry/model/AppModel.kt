/*
 * Mutable holder of app details for a crash report; every field is optional and starts null.
 */
package ir.dorravo.sentry.model

data class AppModel(
    var appName: String? = null,
    var versionName: String? = null,
    var buildNumber: Long? = null,
    var appToken: String? = null,
    var bundle: String? = null,
    var targetSdkVersion: Int? = null,
    var minSdkVersion: Int? = null
)

/*
 * Version and engine details of the SDK for a crash report.
 */
package ir.dorravo.sentry.model

data class SdkModel(
    var versionName: String? = null,
    var versionCode: Int? = null,
    var engineName: String? = null
)

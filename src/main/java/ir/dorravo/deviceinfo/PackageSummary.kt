/*
 * Groups a package's identity, version, installer and timestamps; applicationLabel isn't stored.
 */
package ir.dorravo.deviceinfo

internal class PackageSummary(
    val packageName: String,
    val versionName: String?,
    val installerPackageName: String,
    val firstInstallTime: Long?,
    val lastUpdateTime: Long?,
    applicationLabel: String
)

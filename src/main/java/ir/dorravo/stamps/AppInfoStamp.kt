/*
 * Builds the app info stamp by looking up this app's own package through the PackageManager and
 * summarizing it. It reports version, package name, first install and last update times and
 * installer, next to fixed SDK version and engine strings. As a LazyMapStamp, the map is computed
 * once per stamp instance.
 */
package ir.dorravo.stamps

import android.content.pm.PackageManager
import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.deviceinfo.AppInfoHelper
import ir.dorravo.deviceinfo.PackageSummary
import ir.dorravo.messaging.stamp.StampType

internal class AppInfoStamp : LazyMapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.APP_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val appInfoHelper = (metrix as MarkerImpl).appInfoHelperProvider.get()
        val packageName = appInfoHelper.context.getPackageName()
        val pm = appInfoHelper.context.getPackageManager()
        var packageSummary: PackageSummary? = null
        // If the lookup throws NameNotFoundException, the summary stays null and every field taken
        // from it is reported as null. versionCode comes from the helper separately, so it is
        // still filled.
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            packageSummary = appInfoHelper.getPackageSummary(pi)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return mapOf(
            "versionCode" to AppInfoHelper.getVersionCode(appInfoHelper),
            "versionName" to packageSummary?.versionName,
            "packageName" to packageSummary?.packageName,
            "sdkVersion" to "1.1.3",
            "fit" to packageSummary?.firstInstallTime,
            "lut" to packageSummary?.lastUpdateTime,
            "engineName" to "flutter",
            "installer" to packageSummary?.installerPackageName
        )
    }
}

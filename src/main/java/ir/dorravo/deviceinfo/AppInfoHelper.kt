/*
 * Reads facts about installed packages from the Android PackageManager through the given Context.
 * getPackageSummary builds a PackageSummary from a PackageInfo the caller already holds.
 * isFreshInstall and the companion functions look up this app's own package by
 * context.packageName. Every own-package lookup catches PackageManager.NameNotFoundException and
 * returns a fallback value (true or null) instead of throwing.
 */
package ir.dorravo.deviceinfo

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import ir.dorravo.log.MetrixLogger

internal class AppInfoHelper(val context: Context) {

    fun getPackageSummary(info: PackageInfo): PackageSummary {
        val packageName = info.packageName
        val versionName = info.versionName

        // Two cases both yield the literal "direct": a null installer and an
        // IllegalArgumentException. So installerPackageName is never null, unlike versionName.
        val installerPackageName: String = try {
            context.packageManager.getInstallerPackageName(packageName) ?: "direct"
        } catch (exception: IllegalArgumentException) {
            MetrixLogger.logWarn("Utils", "Error getting installer source. Setting installer to direct")
            "direct"
        }

        val firstInstallTime = info.firstInstallTime
        val lastUpdateTime = info.lastUpdateTime
        // Requires info.applicationInfo to be non-null; otherwise the non-null assertion throws
        // before the summary is built.
        val applicationLabel = context.packageManager.getApplicationLabel(info.applicationInfo!!).toString()

        return PackageSummary(
            packageName,
            versionName,
            installerPackageName,
            firstInstallTime,
            lastUpdateTime,
            applicationLabel
        )
    }

    /**
     * Compares the two timestamps. For example, first 1000 and last 1000 gives true. After an
     * update moves lastUpdateTime to 5000, it gives false. If the package cannot be found,
     * execution falls through to return true.
     */
    fun isFreshInstall(): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
        } catch (nme: PackageManager.NameNotFoundException) {
            // this should never happen!
        }
        return true
    }

    companion object {
        /**
         * Returns null in three cases: there is no PackageManager, the package is not found, or
         * the manifest declares no meta-data.
         */
        fun getMetaData(appInfoHelper: AppInfoHelper): Bundle? =
            appInfoHelper.context.packageManager?.let { pm ->
                try {
                    pm.getApplicationInfo(appInfoHelper.context.packageName, PackageManager.GET_META_DATA)
                        ?.metaData
                } catch (nme: PackageManager.NameNotFoundException) {
                    // this should never happen!
                    null
                }
            }

        /**
         * On API 26 and above it reads longVersionCode. If that method is missing at runtime, it
         * falls back to the deprecated Int versionCode widened to Long. Below 26 it uses
         * versionCode directly. It returns null if the package is not found.
         */
        fun getVersionCode(appInfoHelper: AppInfoHelper): Long? =
            appInfoHelper.context.packageManager.let { pm ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            pm?.getPackageInfo(appInfoHelper.context.packageName, 0)?.longVersionCode
                        } catch (error: NoSuchMethodError) { // fall back to the integer version code
                            @Suppress("DEPRECATION")
                            pm?.getPackageInfo(appInfoHelper.context.packageName, 0)?.versionCode?.toLong()
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        pm?.getPackageInfo(appInfoHelper.context.packageName, 0)?.versionCode?.toLong()
                    }
                } catch (nme: PackageManager.NameNotFoundException) {
                    // this should never happen!
                    null
                }
            }

        /**
         * Returns null if there is no PackageManager or the package cannot be found.
         */
        fun getTargetSdkVersion(appInfoHelper: AppInfoHelper): Int? =
            appInfoHelper.context.packageManager?.let { pm ->
                try {
                    pm.getPackageInfo(
                        appInfoHelper.context.packageName, 0
                    )?.applicationInfo?.targetSdkVersion
                } catch (nme: PackageManager.NameNotFoundException) {
                    // this should never happen!
                    null
                }
            }

        /**
         * minSdkVersion is only read on API 24 (N) and above. Older devices always get null, even
         * when the package is found.
         */
        fun getMinSdkVersion(appInfoHelper: AppInfoHelper): Int? =
            appInfoHelper.context.packageManager?.let { pm ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pm.getPackageInfo(
                            appInfoHelper.context.packageName, 0
                        )?.applicationInfo?.minSdkVersion
                    } else {
                        null
                    }
                } catch (nme: PackageManager.NameNotFoundException) {
                    // this should never happen!
                    null
                }
            }
    }
}

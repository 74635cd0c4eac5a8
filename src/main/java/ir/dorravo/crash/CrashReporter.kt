/*
 * Builds a Sentry-style crash report from a Throwable plus the app, device, OS, user and session
 * data supplied by the constructor's collaborators, then posts it to the configured sentryDns URL.
 * sendCrashReport is the entry point: it picks a message, fills the nested context, tag and extra
 * models, and calls buildExceptionModels to turn the throwable and its cause chain into exception
 * models with stack frames. Every helper is queried inside sendCrashReport, so each report
 * reflects device and session state at the moment it is built.
 */
package ir.dorravo.crash

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import ir.dorravo.UserInfoHolder
import ir.dorravo.deviceinfo.AppInfoHelper
import ir.dorravo.deviceinfo.DeviceIdentity
import ir.dorravo.config.ConfigManager
import ir.dorravo.config.SdkState
import ir.dorravo.config.justDoCompletable
import ir.dorravo.config.takeIfNotEmpty
import ir.dorravo.dispatch.EventStore
import ir.dorravo.Metrix
import ir.dorravo.sentry.model.AppModel
import ir.dorravo.sentry.model.ContextModel
import ir.dorravo.sentry.model.DeviceModel
import ir.dorravo.sentry.model.ExceptionModel
import ir.dorravo.sentry.model.ExtrasModel
import ir.dorravo.sentry.model.FrameModel
import ir.dorravo.sentry.model.ModulesModel
import ir.dorravo.sentry.model.OSModel
import ir.dorravo.sentry.model.SdkModel
import ir.dorravo.sentry.model.SentryCrashModel
import ir.dorravo.sentry.model.StackTraceModel
import ir.dorravo.sentry.model.TagsModel
import ir.dorravo.sentry.model.UserModel
import ir.dorravo.session.SessionInfo
import ir.dorravo.network.NetworkCourier
import java.util.ArrayList
import java.util.Locale

/**
 * Holds no mutable state of its own; every field is a collaborator consulted while a report is
 * assembled.
 */
internal class CrashReporter(
    val context: Context,
    val networkCourier: NetworkCourier,
    val applicationInfoHelper: AppInfoHelper,
    val deviceInfoHelper: DeviceIdentity,
    val sessionIdProvider: SessionInfo,
    val userInfoHolder: UserInfoHolder,
    val eventStore: EventStore,
    val metrixConfig: ConfigManager
) {

    /**
     * Release stages for the environment tag; each renders as its lowercase name, so STABLE
     * becomes "stable".
     */
    enum class ReleaseStage {
        DEVELOPMENT,
        ALPHA,
        BETA,
        STABLE;

        override fun toString(): String {
            return this.name.lowercase()
        }
    }

    /**
     * Converts the throwable and its causes into exception models, outermost first, with one frame
     * per stack element in the original order.
     */
    fun buildExceptionModels(throwable: Throwable): List<ExceptionModel> {
        val exceptions = ArrayList<Throwable>()
        exceptions.add(throwable)
        var current: Throwable? = throwable.cause
        // Stops at five entries in total, so a chain of seven nested throwables yields five models
        // and a cause that points back into the chain cannot loop forever.
        while (current != null && exceptions.size < 5) {
            exceptions.add(current)
            current = current.cause
        }

        // canonicalName is null for anonymous and local classes, so the class field can be null;
        // each frame stores the declaring class name under function and the method name under
        // method.
        return exceptions
            .map { exception ->
                ExceptionModel(
                    `class` = exception.javaClass.canonicalName,
                    message = exception.message,
                    stacktrace = StackTraceModel(
                        frames = exception.stackTrace.map { stackTraceElement ->
                            FrameModel(
                                filename = stackTraceElement.fileName,
                                function = stackTraceElement.className,
                                nativeCode = stackTraceElement.isNativeMethod,
                                method = stackTraceElement.methodName,
                                lineNumber = stackTraceElement.lineNumber
                            )
                        }
                    )
                )
            }
    }

    /**
     * Assembles and sends one report; a non-null message takes precedence over the throwable's own
     * text.
     */
    fun sendCrashReport(throwable: Throwable, message: String?) {
        // The target URL is read from the current config on every call.
        val reportUrl = metrixConfig.config.sentryDns
        // Falls back in order: explicit message, throwable message, cause message, then an empty
        // string; for example, a null message and null throwable message with a cause message of
        // "timeout" give "timeout".
        val errorMessage = message ?: throwable.message ?: throwable.cause?.message ?: ""

        // Release, module and SDK versions are fixed literals rather than the host app's version,
        // and the engine name is always "flutter".
        val crashModel = SentryCrashModel(
            message = errorMessage,
            release = "1.1.3",
            modules = ModulesModel("1.1.3"),
            contexts = ContextModel(
                sdkModel = SdkModel("1.1.3", 100100399, "flutter"),
                appModel = AppModel(
                    appName = context.applicationContext.applicationInfo.name,
                    versionName = applicationInfoHelper.context.packageManager?.let { packageManager ->
                        try {
                            // Flags 0 request only the basic package info, which is enough to read
                            // versionName.
                            packageManager.getPackageInfo(applicationInfoHelper.context.packageName, 0)?.versionName
                        } catch (e: PackageManager.NameNotFoundException) {
                            // A package the manager cannot find leaves versionName null instead of
                            // aborting the report.
                            null
                        }
                    },
                    buildNumber = AppInfoHelper.getVersionCode(applicationInfoHelper),
                    appToken = SdkState.apiKey,
                    bundle = context.applicationContext.packageName,
                    targetSdkVersion = AppInfoHelper.getTargetSdkVersion(applicationInfoHelper),
                    minSdkVersion = AppInfoHelper.getMinSdkVersion(applicationInfoHelper)
                ),
                deviceModel = DeviceModel(
                    Build.MODEL.takeIfNotEmpty(),
                    Build.MODEL.takeIfNotEmpty()?.uppercase(Locale.ENGLISH),
                    deviceInfoHelper.getAdvertisingId(),
                    Build.MANUFACTURER.takeIfNotEmpty(),
                    deviceInfoHelper.getIdentifier(),
                    Build.BRAND.takeIfNotEmpty(),
                    deviceInfoHelper.getMemoryInfo()?.total,
                    deviceInfoHelper.getMemoryInfo()?.free,
                    deviceInfoHelper.getMemoryInfo()?.lowMemory,
                    deviceInfoHelper.isRooted(),
                    try {
                        // Any failure while reading the display density leaves the density field
                        // null.
                        deviceInfoHelper.context.resources.displayMetrics.densityDpi
                    } catch (e: Throwable) {
                        null
                    },
                    screenSize = deviceInfoHelper.getDisplaySize().let { "${it.x}*${it.y}" },
                ),
                osModel = OSModel(
                    name = "Android",
                    build = Build.VERSION.RELEASE.takeIfNotEmpty(),
                    kernelVersion = Build.VERSION.SDK_INT,
                    rooted = deviceInfoHelper.isRooted()
                ),
                userModel = UserModel(
                    userInfoHolder.getUserId(),
                    deviceInfoHelper.advertisingInfo.advertisingId,
                    Settings.Secure.getString(deviceInfoHelper.context.contentResolver, "android_id").takeIfNotEmpty()
                )
            ),
            tags = TagsModel(
                brand = Build.BRAND.takeIfNotEmpty(),
                packageName = context.applicationContext.packageName,
                engineName = "flutter",
                targetSDKVersion = AppInfoHelper.getTargetSdkVersion(applicationInfoHelper),
                minSDKVersion = AppInfoHelper.getMinSdkVersion(applicationInfoHelper),
                environment = ReleaseStage.STABLE.toString(),
                level = "error",
                os = Build.VERSION.RELEASE.takeIfNotEmpty(),
                rooted = deviceInfoHelper.isRooted(),
                sessionNumber = sessionIdProvider.sessionNumber,
                attributed = ( userInfoHolder.getUserId().isNotEmpty()),
            ),
            extra = ExtrasModel(
                eventsCount = eventStore.collectEvents().size,
                usesProguard = Metrix::class.java.canonicalName != "ir.dorravo.Metrix"
            ),
            exception = buildExceptionModels(throwable)
        )

        // The request runs through justDoCompletable, so a failure is only logged.
        networkCourier.send(
            url = reportUrl,
            body = crashModel
        ).justDoCompletable(arrayOf("CrashReporter"))
    }
}

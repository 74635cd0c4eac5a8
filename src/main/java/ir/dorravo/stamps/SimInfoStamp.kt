/*
 * Builds the SIM info stamp with IMSI, subscriber ID, maximum active subscription count and
 * carrier name, computed once per instance through LazyMapStamp. Each entry is wrapped so that a
 * failure yields null for that key only. IMSI and subscriber ID are produced through
 * metrixExecutor.execute, while the subscription count and carrier name are read directly.
 */
package ir.dorravo.stamps

import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import ir.dorravo.app.Marker
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.messaging.stamp.StampType

internal class SimInfoStamp : LazyMapStamp() {

    lateinit var metrix: Marker
    override val type: StampType = StampType.SIM_INFO_STAMP

    override fun toMap(): Map<String, Any?> {
        metrix = SdkState.metrixComponent
        val metrixExecutor = (metrix as MarkerImpl).metrixExecutor()
        val telephonyInfoHelper = (metrix as MarkerImpl).simInfoHelperProvider.get()
        return mapOf(
            "imsi" to metrixExecutor.execute {
                try {
                    // Loads SystemProperties and TelephonyProperties through the app's class
                    // loader and reads the PROPERTY_IMSI constant as a property key. The static
                    // get(String) is then invoked with that key. A missing class, field or method,
                    // or a failed cast, throws and gives null.
                    val classLoader = telephonyInfoHelper.context.classLoader
                    val systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties")
                    val telephonyPropertiesClass = classLoader.loadClass("android.telephony.TelephonyProperties")
                    val paramTypes = arrayOf<Class<*>>(String::class.java)
                    val method = systemPropertiesClass.getMethod("get", *paramTypes)
                    val declaredField = telephonyPropertiesClass.getDeclaredField("PROPERTY_IMSI")
                    method.invoke(systemPropertiesClass, declaredField.get(null) as String) as String
                } catch (e: Throwable) {
                    null
                }
            },
            "subscriberId" to metrixExecutor.execute {
                try {
                    // The subscriber ID is read only with READ_PHONE_STATE granted; a null
                    // telephony manager also gives null.
                    if (telephonyInfoHelper.context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        telephonyInfoHelper.telephonyManager?.subscriberId
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    null
                }
            },
            "activeSubscription" to run {
                try {
                    // Below API 22 the service is not queried and the value is null; any exception
                    // from the lookup gives null too.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        (telephonyInfoHelper.context.getSystemService("telephony_subscription_service") as SubscriptionManager)
                            .activeSubscriptionInfoCountMax
                    } else null
                } catch (e: Exception) {
                    null
                }
            },
            "carrier" to try {
                // No permission check is made before reading the operator name; any thrown error
                // gives null.
                telephonyInfoHelper.telephonyManager?.networkOperatorName
            } catch (e: Throwable) {
                null
            }
        )
    }
}

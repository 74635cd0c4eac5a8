package ir.dorravo.deviceinfo

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import ir.dorravo.config.MetrixLifecycle
import ir.dorravo.log.MetrixLogger

/**
 * What the Play Store tells about the install; [available] is false when it could not be asked.
 */
internal data class ReferrerData(
    val available: Boolean = false,
    val installBeginTime: Long? = null,
    val referralTime: Long? = null,
    val referrer: String? = null
)

/**
 * Retrieves the install referrer through the Play install-referrer client and tells the
 * lifecycle when it is done, whether or not the store answered.
 */
internal class ReferrerHolder(private val context: Context, private val metrixLifecycle: MetrixLifecycle) {
    var referrerData = ReferrerData()
        private set

    fun retrieve() {
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    try {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            val details = client.installReferrer
                            referrerData = ReferrerData(
                                true,
                                details.installBeginTimestampSeconds * 1000,
                                details.referrerClickTimestampSeconds * 1000,
                                details.installReferrer
                            )
                        } else {
                            MetrixLogger.logInfo("Referrer", "Install referrer is not available", "Response" to responseCode)
                        }
                        client.endConnection()
                    } catch (e: Exception) {
                        MetrixLogger.logWarnWithCause("Referrer", "Reading the install referrer failed", e)
                    }
                    metrixLifecycle.referrerRelay.accept(true)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    metrixLifecycle.referrerRelay.accept(true)
                }
            })
        } catch (e: Exception) {
            MetrixLogger.logWarnWithCause("Referrer", "Connecting to the install referrer service failed", e)
            metrixLifecycle.referrerRelay.accept(true)
        }
    }
}

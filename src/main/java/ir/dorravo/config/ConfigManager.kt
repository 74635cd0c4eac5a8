package ir.dorravo.config

import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.Time
import ir.dorravo.internal.SDKConfig
import ir.dorravo.network.NetworkCourier
import java.util.concurrent.TimeUnit

/**
 * Stores and provides easy access to config related info from SDK
 */
internal class ConfigManager(
    val metrixLifecycle: MetrixLifecycle,
    val networkCourier: NetworkCourier,
    metrixStorage: PreferenceStorage
) {
    /**
     * Persisted under "sdk_config". A default SDKConfig() is returned until one is stored.
     */
    var config: SDKConfig by metrixStorage.objectPreference("sdk_config", SDKConfig(), SDKConfig::class.java)
    /**
     * A zero default means no config has been retrieved yet.
     */
    var configLastUpdateTime: Time by metrixStorage.objectPreference(
        "config_last_update_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    /**
     * Requests the config from the server unless the stored one is younger than thirty minutes,
     * in which case waiting code is released at once. A retrieved config is stored by
     * ConfigRetrievedHandler; on failure ConfigErrorHandler keeps the stored one.
     */
    fun updateConfig() {
        if (nowAsTime().toMilliseconds() - configLastUpdateTime.toMilliseconds() < thirtyMinutes.toMilliseconds()) {
            metrixLifecycle.notifyConfigUpdated()
            return
        }
        val retrievedHandler = ConfigRetrievedHandler(this)
        val errorHandler = ConfigErrorHandler(this)
        networkCourier.getConfig()
            .observeOn(MetrixSchedulers.cpu)
            .subscribe({ retrievedHandler(it) }, { errorHandler(it) })
    }

    /**
     * Exposes the companion constants through instance getters.
     */
    class Durations {
        fun getThreeDays(): Time = threeDays

        fun getThirtyMinutes(): Time = thirtyMinutes

        fun getThreeSeconds(): Time = threeSeconds
    }

    companion object {
        val durations = Durations()
        val threeDays = Time(3, TimeUnit.DAYS)
        val threeSeconds = Time(3, TimeUnit.SECONDS)
        val thirtyMinutes = Time(30, TimeUnit.MINUTES)
    }
}

package ir.dorravo.config

import ir.dorravo.log.Logger
import ir.dorravo.internal.SDKConfig

class ConfigRetrievedHandler(private val configManager: ConfigManager) : (SDKConfig) -> Unit {
    override fun invoke(providedConfig: SDKConfig) {
        Logger.debug("Config", "New SDK config retrieved", "Config" to providedConfig)
        configManager.run {
            config = providedConfig
            // Config and timestamp are stored before notifying, so observers read the new values.
            configLastUpdateTime = nowAsTime()

            metrixLifecycle.notifyConfigUpdated()
        }
    }

}

/*
 * Stores a fetched SDK config and the nowAsTime() value as its update time, then signals the
 * lifecycle; because the store comes before the signal, waiters see the new config.
 */
package ir.dorravo.config

import ir.dorravo.log.MetrixLogger
import ir.dorravo.internal.SDKConfig

internal class ConfigRetrievedHandler(private val configManager: ConfigManager) : (SDKConfig) -> Unit {
    override fun invoke(providedConfig: SDKConfig) {
        MetrixLogger.logDebug("Config", "New SDK config retrieved", "Config" to providedConfig)
        configManager.run {
            config = providedConfig
            configLastUpdateTime = nowAsTime()

            metrixLifecycle.notifyConfigUpdated()
        }
    }

}

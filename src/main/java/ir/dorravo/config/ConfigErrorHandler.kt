/*
 * Logs a failed config fetch, then signals a config update anyway, so waiters proceed with the
 * stored config left unchanged.
 */
package ir.dorravo.config

import ir.dorravo.log.MetrixLogger

internal class ConfigErrorHandler(private val configManager: ConfigManager): (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        MetrixLogger.logErrorWithCause("Config", "Failed to retrieve SDK config", e)
        configManager.metrixLifecycle.notifyConfigUpdated()
    }
}

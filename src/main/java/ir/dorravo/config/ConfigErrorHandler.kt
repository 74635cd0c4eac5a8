package ir.dorravo.config

import ir.dorravo.log.Logger2

internal class ConfigErrorHandler(private val configManager: ConfigManager): (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger2.logErrorWithCause("Config", "Failed to retrieve SDK config", e)
        // Observers are notified even on failure, so waiting code proceeds with the stored config.
        configManager.metrixLifecycle.notifyConfigUpdated()
    }
}

package ir.dorravo.config

import ir.dorravo.app.Marker

/**
 * Process-wide mutable state. Both fields stay null until assigned.
 */
object SdkState {
    var sdkParams: Marker? = null
    /**
     * The app id the SDK was started with.
     */
    var apiKey: String? = null
}

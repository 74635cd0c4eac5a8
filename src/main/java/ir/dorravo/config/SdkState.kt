package ir.dorravo.config

import ir.dorravo.app.Marker

/**
 * Process-wide mutable state. Both fields stay null until assigned.
 */
object SdkState {
    var sdkParams: Marker? = null
    var apiKey: String? = null
}

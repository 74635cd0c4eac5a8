package ir.dorravo.config

import ir.dorravo.app.Marker

/**
 * Process-wide mutable state. Both fields stay null until assigned.
 */
object SdkState {
    var component: Marker? = null

    /**
     * The started SDK's component; throws before the start.
     */
    val metrixComponent: Marker get() = component!!

    /**
     * The app id the SDK was started with.
     */
    var apiKey: String? = null
}

package ir.dorravo.config

import android.content.Context
import d.h.a.b_2
import h.b.a.d.g_2

/**
 * A place that holds all the relays to tell different parts of our SDK something important has changed
 */
class MetrixLifecycle(
    context: Context,
) {
    /**
     * Passes only true. A null or non-Boolean item makes the cast throw.
     */
    private object PreInitFilter : g_2<Any?> {
        override fun a(ignored: Any?): Boolean = ignored as Boolean
    }

    /**
     * Passes only true. A null or non-Boolean item makes the cast throw.
     */
    private object ConfigUpdateFilter : g_2<Any?> {
        override fun a(ignored: Any?): Boolean = ignored as Boolean
    }

    val preInitRelay = b_2.N(false)
    val sessionRelay = b_2.N(false)
    val foregroundRelay = b_2.N(false)
    val configUpdateRelay = b_2.N(false)
    val lifecycleRelay = b_2.N(false)

    fun notifyConfigUpdated() {
        configUpdateRelay.e(true)
    }

    fun notifyForeground() {
        foregroundRelay.e(true)
    }

    fun observeConfigUpdates(): h.b.a.b.b_2 = configUpdateRelay.r(ConfigUpdateFilter)
        .J(1)
        .y()
        .k(Schedulers.cpu)

    fun observePreInit(): h.b.a.b.b_2 = preInitRelay.r(PreInitFilter)
        .J(1)
        .y()
        .k(Schedulers.cpu)
}

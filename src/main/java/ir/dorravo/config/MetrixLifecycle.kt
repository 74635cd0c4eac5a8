package ir.dorravo.config

import android.content.Context
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Predicate

/**
 * A place that holds all the relays to tell different parts of our SDK something important has changed
 */
class MetrixLifecycle(
    context: Context,
) {
    /**
     * Passes only true. A null or non-Boolean item makes the cast throw.
     */
    private object PreInitFilter : Predicate<Any?> {
        override fun test(value: Any?): Boolean = value as Boolean
    }

    /**
     * Passes only true. A null or non-Boolean item makes the cast throw.
     */
    private object ConfigUpdateFilter : Predicate<Any?> {
        override fun test(value: Any?): Boolean = value as Boolean
    }

    val preInitRelay = BehaviorRelay.createDefault(false)
    val sessionRelay = BehaviorRelay.createDefault(false)
    val foregroundRelay = BehaviorRelay.createDefault(false)
    val configUpdateRelay = BehaviorRelay.createDefault(false)
    val lifecycleRelay = BehaviorRelay.createDefault(false)

    /**
     * Turns true once the install referrer was retrieved or found unavailable.
     */
    val referrerRelay = BehaviorRelay.createDefault(false)

    fun notifyConfigUpdated() {
        configUpdateRelay.accept(true)
    }

    fun notifyForeground() {
        foregroundRelay.accept(true)
    }

    fun observeConfigUpdates(): Completable = configUpdateRelay.filter(ConfigUpdateFilter)
        .take(1)
        .ignoreElements()
        .observeOn(MetrixSchedulers.cpu)

    /**
     * Completes once the SDK has started, that is once the pre-init signal was given.
     */
    fun waitForReady(): Completable = observePreInit()

    fun observePreInit(): Completable = preInitRelay.filter(PreInitFilter)
        .take(1)
        .ignoreElements()
        .observeOn(MetrixSchedulers.cpu)
}

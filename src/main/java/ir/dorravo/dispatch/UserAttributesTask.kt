/*
 * Merges user attributes into the user configuration when they pass the shared attribute limits;
 * otherwise it warns and discards the whole map.
 */
package ir.dorravo.dispatch

import android.util.Log
import ir.dorravo.log.MetrixLogger

internal class UserAttributesTask(
    private val eventManager: EventManager,
    private val attributes: Map<String, String>? = null
) : () -> Unit {

    private fun trackUserAttributes() {
        if (EventManager.areAttributesValid(eventManager, attributes ?: emptyMap())) {
            eventManager.run {
                // putAll overwrites existing keys. The check above covers only this incoming map,
                // not the merged total.
                userConfiguration.userAttributes.putAll(attributes ?: emptyMap())
            }
        } else {
            MetrixLogger.logWarn(
                "Event",
                "User attributes exceed the limits. They will be ignored."
            )
            Log.w("Metrix", "User attributes exceed the Metrix limits. They will be ignored.")
        }
    }

    override fun invoke() {
        trackUserAttributes()
    }

}

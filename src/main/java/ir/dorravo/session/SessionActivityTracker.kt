package ir.dorravo.session

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jakewharton.rxrelay3.BehaviorRelay
import ir.dorravo.config.cpuScheduler
import ir.dorravo.config.justDoObservable
import ir.dorravo.log.MetrixLogger

internal class SessionActivityTracker {
    val activityResumeRelay: BehaviorRelay<String> = BehaviorRelay.create()
    val deeplinkRelay: BehaviorRelay<Uri> = BehaviorRelay.create()
    val activityStopRelay: BehaviorRelay<String> = BehaviorRelay.create()
    val activityNames = mutableListOf<String>()

    init {
        // A resume is dropped only when the list is non-empty and its last name matches; otherwise
        // the name is appended.
        val activityResumeThrottler =
            activityResumeRelay
                .observeOn(cpuScheduler())
                .filter { activity ->
                    // Skip repeated resume calls of the same activity
                    !(activityNames.isNotEmpty() && isRepeatedActivity(activity))
                }
                .doOnNext { activity ->
                    // Add activity's name to activityNames variable immediately for the sequential order
                    ActivityNameAdder(this, activity).call()
                }
        activityResumeThrottler.justDoObservable(arrayOf("Session"))
    }

    /**
     * If this activity is launched by a deeplink/browser uri, its uri is emitted on [deeplinkRelay].
     */
    fun handleActivityIntent(activity: Activity) {
        // Only ACTION_VIEW counts as a deeplink launch; any other action, including null, is
        // logged as a normal launch.
        val actionText = activity.intent.action
        // If this app user has come from a deeplink, intent action should be Intent.ACTION_VIEW
        if (actionText == Intent.ACTION_VIEW) {
            // Null data is logged as the text null here rather than throwing.
            MetrixLogger.logDebug(
                "Session", "activity launched by a deeplink",
                *arrayOf("action" to actionText, "data" to activity.intent.data.toString())
            )
            // A VIEW intent with null data emits nothing and only logs.
            activity.intent.data?.let {
                deeplinkRelay.accept(it)
            } ?: MetrixLogger.logDebug("Session", "deeplink intent data was null")
        } else {
            MetrixLogger.logDebug("Session", "activity launched normally")
        }
    }

    /**
     * last() throws on an empty list, so callers check isNotEmpty first.
     */
    fun isRepeatedActivity(activityName: String) =
        activityNames.last() == activityName
}

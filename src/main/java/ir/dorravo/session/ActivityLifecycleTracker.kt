/*
 * Forwards activity lifecycle callbacks to a session tracker. Creation hands the activity to the
 * tracker's intent handling, while resume and pause push the activity's simple class name onto the
 * tracker's resume and stop relays. Each forwarding step is wrapped so that a failure is logged,
 * and sent to the crash reporter when one is available, rather than thrown into the app's
 * callback. Start, stop, save-state and destroy callbacks do nothing.
 */
package ir.dorravo.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.dorravo.app.ErrorReporterProvider
import ir.dorravo.config.SdkState
import ir.dorravo.log.MetrixLogger
import ir.dorravo.utils.MetrixUnhandledException

internal class ActivityLifecycleTracker(val appLifecycleListener: SessionActivityTracker) :
    Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A tracking failure is caught here so it never propagates into the app's lifecycle
        // callback; it is logged and reported when component and its reporter are non-null.
        try {
            MetrixLogger.logDebug("Session", "Activity ${activity::class.java.simpleName} was created.")
            appLifecycleListener.handleActivityIntent(activity)
        } catch (t: Throwable) {
            // The label is fixed because Android calls these lifecycle callbacks on the main
            // thread.
            val threadName = "Main Thread"
            MetrixLogger.logThrowable(
                "Unhandled error occurred in Metrix $threadName",
                MetrixUnhandledException(t)
            )
            (SdkState.component as ErrorReporterProvider?)?.crashReporter()
                ?.sendCrashReport(
                    t,
                    "Unhandled error occurred in Metrix $threadName"
                )
        }
    }

    /**
     * Start is ignored; a visible activity is tracked from its resume instead.
     */
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        try {
            MetrixLogger.logDebug("Session", "Activity ${activity::class.java.simpleName} was resumed.")
            // Only the simple class name is sent, so two instances of the same activity class look
            // identical downstream.
            appLifecycleListener.activityResumeRelay.accept(activity::class.java.simpleName)
        } catch (t: Throwable) {
            val threadName = "Main Thread"

            MetrixLogger.logThrowable(
                "Unhandled error occurred in Metrix $threadName",
                MetrixUnhandledException(t)
            )
            (SdkState.component as ErrorReporterProvider?)?.crashReporter()
                ?.sendCrashReport(
                    t,
                    "Unhandled error occurred in Metrix $threadName"
                )
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            MetrixLogger.logDebug("Session", "Activity ${activity::class.java.simpleName} was paused.")
            // Pause, not onActivityStopped, is what feeds activityStopRelay, so an activity stops
            // being timed as soon as it loses the foreground.
            appLifecycleListener.activityStopRelay.accept(activity::class.java.simpleName)
        } catch (t: Throwable) {
            val threadName = "Main Thread"
            MetrixLogger.logThrowable(
                "Unhandled error occurred in Metrix $threadName",
                MetrixUnhandledException(t)
            )
            (SdkState.component as ErrorReporterProvider?)?.crashReporter()
                ?.sendCrashReport(
                    t,
                    "Unhandled error occurred in Metrix $threadName"
                )
        }
    }

    /**
     * Stop, state saving and destruction play no part in session tracking.
     */
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

}

package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.deviceinfo.RandomStringGenerator

/**
 * Rotates a new session, regardless of any other variables be set
 */
internal class SessionRotator(val sessionController: SessionManager) : Action {
    /**
     * The stored end time comes from activityPauseTime, which ActivityFlagClearer sets on each
     * pause, so it marks the last pause.
     */
    override fun run() {
        // Clear sessionFLow for new session
        sessionController.sessionFlow.clear()
        // Rotate session Id and number
        sessionController.sessionIdProvider.apply {
            sessionId = RandomStringGenerator.randomString(16)
            // From the stored default of zero, the first rotation yields session number one.
            sessionNumber += 1
        }
        // Clear activityNames to register the first activity in the new session
        sessionController.appLifecycleListener.activityNames.clear()

        // Store the session's end time based on the last activity pause time
        sessionController.lastSessionHolder.lastSessionEndTime = sessionController.timeProvider.toServerTime(sessionController.activityPauseTime)
    }
}

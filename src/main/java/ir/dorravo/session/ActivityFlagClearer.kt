/*
 * Runs after every duration update, whether it succeeded or failed. It marks the session inactive,
 * records the pause time, and emits false on sessionEndSignal.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.config.nowAsTime

internal class ActivityFlagClearer(val durationUpdater: ActivityDurationUpdater<*, *>) : Action {
    override fun run() {
        SessionState.isActive = false
        durationUpdater.sessionController.apply {
            activityPauseTime = nowAsTime()
            sessionEndSignal.accept(false)
        }
    }
}

/*
 * Runs after every session flow update, whether it succeeded or failed. It marks the session
 * active and emits true on sessionEndSignal.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Action

internal class ActivityFlagSetter(val sessionFlowUpdater: SessionFlowUpdater<*, *>) : Action {
    override fun run() {
        SessionState.isActive = true
        sessionFlowUpdater.sessionController.sessionEndSignal.accept(true)
    }
}

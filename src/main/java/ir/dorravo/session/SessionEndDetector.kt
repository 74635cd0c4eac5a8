/*
 * Reacts to a session-end signal by cancelling the unique WorkManager job named for session-end
 * detection.
 */
package ir.dorravo.session

import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer

internal class SessionEndDetector<T>(
    val sessionManager: SessionManager
) : Consumer<Boolean> {
    override fun accept(t: Boolean) {

        // Cancel previous started worker
        WorkManager.getInstance(sessionManager.context).cancelUniqueWork("metrix_session_end_detector")
    }
}

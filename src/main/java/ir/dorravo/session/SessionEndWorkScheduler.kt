/*
 * Each value it receives schedules a one-time SessionEndDetectorTask, delayed by the configured
 * sessionEndThreshold in milliseconds. The value itself is ignored.
 */
package ir.dorravo.session

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

internal class SessionEndWorkScheduler<T>(val sessionController: SessionManager) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // The tags include the session number as it stands at the moment of scheduling.
        OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
            .addTag("metrix_session_end_detector")
            .addTag("metrix")
            .addTag("SessionNumber: " + sessionController.sessionIdProvider.sessionNumber)
            .setInitialDelay(sessionController.metrixConfig.config.sessionEndThreshold.toMilliseconds(), TimeUnit.MILLISECONDS)
            .build()
            .also {
                // Unique work with REPLACE cancels any pending request under the same name. For
                // example, two values 1 s apart leave one check, timed from the second.
                WorkManager.getInstance(sessionController.context)
                    .beginUniqueWork("metrix_session_end_detector", ExistingWorkPolicy.REPLACE, it)
                    .enqueue()
            }
    }
}

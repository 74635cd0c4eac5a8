/*
 * Queues a one-off WorkManager job that runs EventsPosterTask, but only when the loaded config
 * enables event sending.
 */
package ir.dorravo.dispatch

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.messaging.EventsPosterTask
import java.util.concurrent.TimeUnit

internal class EventsPosterScheduler(private val postOffice: ParcelDispatcher) : () -> Unit {

    override fun invoke() {
        if (postOffice.metrixConfig.config.eventsSendingEnabled) {
            val request = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .addTag("metrix_events_sender_task")
                .addTag("metrix")
                .build()
            // Unique work under one name with REPLACE means each call cancels any pending send job
            // and enqueues a fresh one; failed runs back off exponentially from 10 seconds.
            WorkManager.getInstance(postOffice.context)
                .beginUniqueWork("metrix_events_sender_task", ExistingWorkPolicy.REPLACE, request)
                .enqueue()
        }
    }

}

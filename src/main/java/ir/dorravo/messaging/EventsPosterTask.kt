/*
 * A WorkManager worker that posts the stored events through the SDK's parcel dispatcher and turns
 * the outcome into a work result: success when the send completes, retry when it fails.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState

/**
 * Sends the stored events through the dispatcher; a failed post asks WorkManager for a retry.
 */
class EventsPosterTask(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        val component = SdkState.component as MarkerImpl?
        if (component == null) {
            // The SDK component is not set yet, so nothing can be sent now; retry lets WorkManager
            // run the task again later.
            completer.set(Result.retry())
        } else {
            component.parcelDispatcher.sendParcels().subscribe(
                { completer.set(Result.success()) },
                { completer.set(Result.retry()) }
            )
        }
        "EventsPosterTask"
    }
}

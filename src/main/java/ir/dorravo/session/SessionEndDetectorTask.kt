package ir.dorravo.session

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.MetrixSchedulers
import ir.dorravo.config.SdkState

/**
 * Runs once the session-end threshold has passed after the last pause with no resume since: it
 * logs the end, sends the session stop and rotates the session.
 */
class SessionEndDetectorTask(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        val sessionManager = (SdkState.component as MarkerImpl?)?.sessionManager
        if (sessionManager == null) {
            completer.set(Result.failure())
        } else {
            Completable.fromCallable(SessionStopTracker<Any>(sessionManager))
                .doOnSubscribe(SessionEndLogger<Any>(sessionManager))
                .doOnComplete(SessionRotator(sessionManager))
                .subscribeOn(MetrixSchedulers.cpu)
                .subscribe({ completer.set(Result.success()) }, { completer.set(Result.failure()) })
        }
        "SessionEndDetectorTask"
    }
}

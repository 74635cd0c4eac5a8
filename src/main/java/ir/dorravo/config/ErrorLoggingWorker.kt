/*
 * Decorates one Scheduler.Worker, produced by ErrorLoggingScheduler.createWorker, so that each
 * task it schedules runs inside a catch that logs and reports the Throwable. Disposal and its
 * state are passed straight to the wrapped worker.
 */
package ir.dorravo.config

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import ir.dorravo.app.ErrorReporterProvider
import ir.dorravo.log.MetrixLogger
import ir.dorravo.utils.MetrixUnhandledException
import java.util.concurrent.TimeUnit

class ErrorLoggingWorker(val name: String, val worker: Scheduler.Worker): Scheduler.Worker() {
    override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // The delay and unit are passed on unchanged, so timing is left to the wrapped worker.
        return worker.schedule({
            try {
                run.run()
            } catch (error: Throwable) {
                MetrixLogger.logWtf("Unhandled error occurred in Metrix $name", MetrixUnhandledException(error))
                (SdkState.component as ErrorReporterProvider?)?.crashReporter()?.sendCrashReport(error, "Unhandled error occurred in Metrix $name")
            }
        }, delay, unit)
    }

    override fun dispose() {
        // Disposing this also disposes the wrapped worker.
        worker.dispose()
    }

    override fun isDisposed(): Boolean {
        return worker.isDisposed()
    }
}

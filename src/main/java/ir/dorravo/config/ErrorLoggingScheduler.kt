/*
 * Wraps an RxJava Scheduler so that any Throwable thrown by a task it runs is caught, logged
 * through MetrixLogger and sent to the crash reporter, rather than escaping to the thread. Workers
 * it hands out are ErrorLoggingWorker instances built around the wrapped scheduler's own worker.
 * Both scheduleDirect overrides wrap the task in the same catch and then pass it to the base
 * Scheduler, which runs it through createWorker.
 */
package ir.dorravo.config

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import ir.dorravo.app.ErrorReporterProvider
import ir.dorravo.log.MetrixLogger
import ir.dorravo.utils.MetrixUnhandledException
import java.util.concurrent.TimeUnit

class ErrorLoggingScheduler(val name: String, val scheduler: Scheduler): Scheduler() {
    override fun createWorker(): Scheduler.Worker {
        return ErrorLoggingWorker(name, scheduler.createWorker())
    }

    override fun scheduleDirect(run: Runnable): Disposable {
        return super.scheduleDirect {
            try {
                run.run()
            } catch (error: Throwable) {
                // A failing task is logged, then reported; no crash report is sent when
                // SdkState.component or its crashReporter() is null.
                MetrixLogger.logWtf("Unhandled error occurred in Metrix $name", MetrixUnhandledException(error))
                (SdkState.component as ErrorReporterProvider?)?.crashReporter()?.sendCrashReport(error, "Unhandled error occurred in Metrix $name")
            }
        }
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        return super.scheduleDirect({
            try {
                run.run()
            } catch (error: Throwable) {
                MetrixLogger.logWtf("Unhandled error occurred in Metrix $name", MetrixUnhandledException(error))
                (SdkState.component as ErrorReporterProvider?)?.crashReporter()?.sendCrashReport(error, "Unhandled error occurred in Metrix $name")
            }
        }, delay, unit)
    }
}

/*
 * Holds the two shared schedulers that the SDK's background work uses, each wrapped in
 * ErrorLoggingScheduler so task failures are logged.
 */
package ir.dorravo.config

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MetrixSchedulers {

    /**
     * A single thread runs cpu tasks one at a time, in submission order.
     */
    val cpuExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    val cpu: Scheduler = ErrorLoggingScheduler("computation thread", Schedulers.from(cpuExecutor))

    /**
     * Up to two io tasks run at once.
     */
    val io: Scheduler = ErrorLoggingScheduler("io thread", Schedulers.from(Executors.newFixedThreadPool(2)))
}

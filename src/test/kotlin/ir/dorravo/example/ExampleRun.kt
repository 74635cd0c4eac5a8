package ir.dorravo.example

import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ir.dorravo.config.scheduleCpu
import ir.dorravo.log.MetrixLogger
import ir.dorravo.network.NetworkCourier
import ir.dorravo.utils.log.LogLevel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the example app against the stand-in server (stubs/run-example.sh starts it):
 * the app starts, ExampleActivity is shown, its events are sent, the activity is left and
 * the session's end is sent, and last an error inside an SDK task is reported as a crash. Its name does not end in "Test", so `mvn -B test` skips it;
 * run it with `-Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleRunApplication::class)
class ExampleRun {

    @Test
    fun runTheExampleApp() {
        val app: Application = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()

        // The SDK sends WHENEVER events after the config's wheneverDebounce (1000 ms at the stand-in).
        idleFor(6000)

        controller.pause()
        idleFor(500)

        // Run the session-end work now instead of after the config's sessionEndThreshold.
        val workManager = WorkManager.getInstance(app)
        var pending: WorkInfo? = null
        val deadline = System.currentTimeMillis() + 3000
        while (pending == null && System.currentTimeMillis() < deadline) {
            pending = workManager.getWorkInfosByTag(SESSION_END_TAG).get().firstOrNull { !it.state.isFinished }
            if (pending == null) idleFor(50)
        }
        if (pending == null) {
            println("ExampleRun: no pending work tagged $SESSION_END_TAG")
        } else {
            WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(pending.id)
        }

        idleFor(4000)

        // An error inside an SDK task is reported to the config's crash address (sentryDns).
        scheduleCpu { throw IllegalStateException("example error inside an SDK task") }
        idleFor(2000)
    }

    /** Runs the main looper for [millis], as an app's main thread would: WorkManager starts its work there. */
    private fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    private companion object {
        const val SESSION_END_TAG = "metrix_session_end_detector"
    }
}

/**
 * The example app as set up for this run: its manifest meta-data points the SDK at the stand-in
 * server (env EXAMPLE_SERVER), and WorkManager is started by hand, as no merged manifest starts it.
 */
class ExampleRunApplication : ExampleApplication() {
    override fun onCreate() {
        ShadowLog.stream = System.out
        MetrixLogger.levelFilter = LogLevel.DEBUG

        val server = System.getenv("EXAMPLE_SERVER")?.takeIf { it.isNotBlank() } ?: "http://localhost:8980/"
        val info = shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!
        if (info.metaData == null) info.metaData = Bundle()
        info.metaData.putString(NetworkCourier.SERVER_URL_KEY, server)

        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        super.onCreate()
    }
}

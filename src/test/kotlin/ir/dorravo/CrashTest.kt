/*
 * Checks crash reporting: an error on the SDK's cpu scheduler or in an activity lifecycle callback
 * is posted once to /crash with its message, cause chain and environment tag, and the exception
 * list built from a throwable keeps only the five outermost.
 */
package ir.dorravo

import android.app.Activity
import ir.dorravo.config.scheduleCpu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.IOException

class CrashTest : SdkTestBase() {

    @Suppress("UNCHECKED_CAST")
    private fun takeReport(): Map<String, Any?> = parse(takeRequest("/crash").body.readUtf8())

    @Suppress("UNCHECKED_CAST")
    private fun exceptions(report: Map<String, Any?>) = report["sentry.interfaces.Exception"] as List<Map<String, Any?>>

    @Test
    fun anErrorOnTheCpuSchedulerIsReportedWithItsCauses() {
        startSdk()
        waitUntil { component.configManager.config.sentryDns == "crash" }
        // A three-level cause chain, outer to inner, which the report must list in that order.
        scheduleCpu { throw IllegalStateException("outer", IOException("middle", RuntimeException("inner"))) }

        val report = takeReport()
        assertEquals("Unhandled error occurred in Metrix computation thread", report["message"])
        assertEquals(listOf("outer", "middle", "inner"), exceptions(report).map { it["message"] })
        assertEquals("java.lang.IllegalStateException", exceptions(report)[0]["class"])
        assertEquals("stable", (report["tags"] as Map<*, *>)["environment"])
        // Further reports are polled half a second at a time until none arrives; a total of one
        // shows the error was sent once.
        assertEquals(1, (listOf(report) + generateSequence { pollRequest("/crash", 500) }.toList()).size)
    }

    @Test
    fun theExceptionListIsCappedAtFive() {
        startSdk()
        var error: Throwable = RuntimeException("0")
        // Eight throwables, "7" outermost down to "0"; the five kept start from the outermost.
        for (i in 1..7) error = RuntimeException("$i", error)

        assertEquals(listOf("7", "6", "5", "4", "3"), component.crashReporter().buildExceptionModels(error).map { it.message })
    }

    @Test
    fun anErrorInALifecycleCallbackIsReportedAndTheAppGoesOn() {
        startSdk()
        waitUntil { component.configManager.config.sentryDns == "crash" }
        val controller = Robolectric.buildActivity(Activity::class.java)
        // With a null intent the SDK's create callback ends in a NullPointerException, the class
        // the report is checked for.
        controller.get().intent = null
        controller.create()

        val report = takeReport()
        assertEquals("Unhandled error occurred in Metrix Main Thread", report["message"])
        assertEquals("java.lang.NullPointerException", exceptions(report)[0]["class"])
    }
}

/*
 * Checks a first start: the config is fetched with the app id, one logcat writer is joined, and a
 * resumed activity sends SESSION_START.
 */
package ir.dorravo

import android.app.Activity
import ir.dorravo.log.LogcatLogWriter
import ir.dorravo.log.MetrixLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : SdkTestBase() {

    @Test
    fun startJoinsTheComponentAndAResumedActivityStartsASession() {
        startSdk()

        // No config is stored, so the start requests it, passing the id as the appId query
        // parameter.
        assertEquals("test-app", takeRequest("/config").requestUrl!!.queryParameter("appId"))
        assertTrue(MetrixLogger.writers.single() is LogcatLogWriter)
        Robolectric.buildActivity(Activity::class.java).create().resume()

        val event = events(takeParcel()).single()
        assertEquals("SESSION_START", event["type"])
        assertEquals(listOf("Activity"), component.sessionManager.sessionFlow.map { it.name })
    }
}

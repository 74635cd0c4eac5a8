/*
 * Checks the SDK's logging in Robolectric by reading what reached logcat through ShadowLog: Metrix
 * messages are filtered by level, and repeated pending-limit warnings are merged into one line.
 * The image-compress logger writes only while its global DebugMode flag is on.
 */
package ir.dorravo

import android.util.Log
import flutter.image.compress.core.DebugMode
import flutter.image.compress.log.logDebug
import ir.dorravo.log.MetrixLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LoggingTest : SdkTestBase() {

    private fun messages(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun itemsBelowTheLevelAreNotWrittenToLogcat() {
        // SdkTestBase sets the level filter to INFO before each test, so the debug line is below
        // it and the warn line passes.
        startSdk()
        MetrixLogger.logDebug("Test", "below the level")
        MetrixLogger.logWarn("Test", "at the warn level")

        assertTrue(messages("Metrix").none { it.startsWith("below the level") })
        assertTrue(messages("Metrix").any { it.startsWith("at the warn level") })
    }

    @Test
    fun repeatedPendingLimitWarningsAreWrittenOnceAsAnAggregate() {
        // A stored limit of 0 pending custom events makes each of the three events below go over
        // it.
        storeConfig("""{"maxPendingCustom": 0}""")
        startSdk()
        repeat(3) { Metrix.newEvent("over-limit-$it") }

        waitUntil { messages("Metrix").any { it.startsWith("Ignoring 3 events with type CUSTOM") } }
        // Gives any later "Ignoring" line time to arrive, so that the count of 1 checks that the
        // three warnings were merged.
        Thread.sleep(600)
        assertEquals(1, messages("Metrix").count { it.startsWith("Ignoring") })
    }

    @Test
    fun theImageCompressLogWritesOnlyInDebugMode() {
        DebugMode.isEnabled = false
        logDebug("hidden")
        DebugMode.isEnabled = true
        // A null message is written as the text "null" at Log.INFO. DebugMode is global, so it is
        // reset below for the other tests.
        logDebug(null)
        DebugMode.isEnabled = false

        assertEquals(listOf("null"), ShadowLog.getLogsForTag("flutter_image_compress").map { it.msg })
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("flutter_image_compress").single().type)
    }
}

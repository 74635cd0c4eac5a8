/*
 * Drives Robolectric activities through resume, pause and deeplink intents, then checks which
 * session events the server and the component's managers see. The session-end WorkManager job is
 * tagged "metrix_session_end_detector". Tests wait for it to be enqueued, then either mark its
 * initial delay met through the test driver or cancel it with a resume.
 */
package ir.dorravo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.SessionStartEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SessionTest : SdkTestBase() {

    private fun endWork() =
        WorkManager.getInstance(app).getWorkInfosByTag("metrix_session_end_detector").get().singleOrNull()

    @Test
    fun aSessionStartsOnResumeAndEndsWithItsFlowWhenTheEndWorkRuns() {
        // A 60 s debounce keeps WHENEVER events out of parcels during the test. The second
        // session's start therefore stays in the event store, where it is read below.
        storeConfig("""{"wheneverDebounce": 60000}""")
        startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val start = events(takeParcel()).single()
        assertEquals("SESSION_START", start["type"])
        val sessionId = start["sessionId"]

        activity.pause()
        waitUntil { endWork()?.state == WorkInfo.State.ENQUEUED }
        // Runs the end work now instead of after its delay, which sends SESSION_STOP.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(endWork()!!.id)

        val stop = events(takeParcel()).single()
        assertEquals("SESSION_STOP", stop["type"])
        assertEquals(listOf("Activity"), stop["sessionTags"])
        assertEquals(sessionId, stop["sessionId"])
        val sessionInfo = component.eventManager.sessionIdProvider
        // Ending the session raises the session number from 0 to 1 and gives a new session id.
        waitUntil { sessionInfo.sessionNumber == 1 }
        assertNotEquals(sessionId, sessionInfo.sessionId)
        assertTrue(component.sessionManager.sessionFlow.isEmpty())
        assertTrue(component.eventManager.lastSessionHolder.lastSessionEndTime.toMilliseconds() > 0)

        activity.resume()
        waitUntil { component.sessionManager.sessionFlow.isNotEmpty() }
        // Lets the cpu thread finish storing the new start event before the store is read.
        awaitCpu()
        val nextStart = component.eventStore.collectEvents().filterIsInstance<SessionStartEvent>().single()
        assertEquals(1, nextStart.sessionNum)
        assertEquals(MessagePriority.WHENEVER, nextStart.sendPolicy)
    }

    @Test
    fun pausesAddTheActivityDurationAndAResumeCancelsTheEndWork() {
        startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { component.sessionManager.sessionFlow.isNotEmpty() }
        // The sleep makes the activity's time in the flow at least 30 ms, the amount the next wait
        // expects.
        Thread.sleep(30)
        activity.pause()
        waitUntil { component.sessionManager.sessionFlow.single().duration >= 30 }
        val firstDuration = component.sessionManager.sessionFlow.single().duration
        waitUntil { endWork()?.state == WorkInfo.State.ENQUEUED }

        activity.resume()
        // A resume before the delay passes cancels the end work instead of letting it run.
        waitUntil { endWork()?.state == WorkInfo.State.CANCELLED }
        Thread.sleep(30)
        activity.pause()
        // The flow stays a single entry, and this second pause adds to its duration.
        waitUntil { component.sessionManager.sessionFlow.single().duration >= firstDuration + 30 }
    }

    @Test
    fun anActivityOpenedByADeeplinkSendsAReAttributionEvent() {
        startSdk()
        // This VIEW intent carries no data and adds no event. Only the next one, with a URI,
        // yields the single re-attribution event.
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW)).create()
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://open?c=1"))).create()

        val event = events(takeParcel()).single()
        assertEquals("DEEPLINK_RE_ATTRIBUTION", event["systemEventType"])
        assertEquals(mapOf("metrix_token" to "app://open?c=1", "last_session" to "0"), event["metaData"])
    }
}

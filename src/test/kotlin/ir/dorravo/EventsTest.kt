/*
 * End-to-end checks of the event path against the test server: custom, revenue and push-token
 * events reach /parcels with the expected JSON and headers, a signed SDK adds a signature, served
 * limits drop events, buffered events wait for the buffer size and are split by parcel size, and a
 * failed post keeps the events and retries through WorkManager.
 */
package ir.dorravo

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import io.reactivex.rxjava3.subjects.PublishSubject
import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.deviceinfo.Time
import ir.dorravo.dispatch.EventManager
import ir.dorravo.messaging.Currency
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.network.SignatureProvider
import ir.dorravo.rx.walkingBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

class EventsTest : SdkTestBase() {

    @Test
    fun customEventReachesTheServerInAStampedParcel() {
        startSdk()
        Metrix.newEvent("purchase", mapOf("item" to "book"))

        val request = takeRequest("/parcels")
        assertEquals("test-app", request.getHeader("X-Application-Id"))
        // No secret is set in the manifest here, so the parcel goes unsigned.
        assertEquals(null, request.getHeader("Authorization"))
        val parcel = parse(request.body.readUtf8())
        val event = events(parcel).single()
        assertEquals("CUSTOM", event["type"])
        assertEquals("purchase", event["customName"])
        assertEquals(mapOf("item" to "book"), event["stringAttributes"])
        assertEquals(16, (parcel["id"] as String).length)
        // The stamp map has exactly these ten keys; a new or missing stamp fails the test.
        assertEquals(
            setOf("acquisition", "app", "referrer", "location", "connection", "device", "sim", "user", "systemAttr", "userAttr"),
            (parcel["metaData"] as Map<*, *>).keys
        )
        // After a good reply the pending count drops back to 0, and the user id from the reply is
        // kept.
        waitUntil { component.eventStore.pendingCounts[EventType.CUSTOM] == 0 }
        assertEquals("user-7", component.userInfoHolder.getUserId())
        assertTrue(component.eventStore.collectEvents().isEmpty())
    }

    @Test
    fun aSignedSdkSignsItsParcels() {
        putMetaData(SignatureProvider.SECRET_ID_KEY, "secret-1")
        putMetaData(SignatureProvider.SECRET_KEY, "app-secret")
        startSdk()
        Metrix.newEvent("signed")

        val signature = takeRequest("/parcels").getHeader("Authorization")!!
        // The hash must be 64 hex digits, the length of a SHA-256 digest in hex; the rest of the
        // header is matched loosely.
        assertTrue(signature, Regex("Signature secret_id=\"secret-1\", signature=\"[0-9a-f]{64}\", algorithm=\"SHA-256\", .*").matches(signature))
    }

    @Test
    fun revenueReachesTheServer() {
        startSdk()
        Metrix.newRevenue("subscription", 25000.0, Currency.IRR, "order-1")

        val event = events(takeParcel()).single()
        assertEquals("REVENUE", event["type"])
        assertEquals("subscription", event["productId"])
        assertEquals(25000.0, event["amount"])
        assertEquals("IRR", event["currency"])
        assertEquals("order-1", event["orderId"])
    }

    @Test
    fun pushTokenIsSentAsASystemEventAndEmptyTokensSendNothing() {
        startSdk()
        // Null and empty tokens store nothing; awaitCpu lets any queued work finish before the
        // check.
        Metrix.setPushToken(null)
        Metrix.setPushToken("")
        awaitCpu()
        assertTrue(component.eventStore.collectEvents().isEmpty())

        Metrix.setPushToken("token-1")
        val event = events(takeParcel()).single()
        assertEquals("SYSTEM", event["type"])
        assertEquals("FCM_TOKEN", event["systemEventType"])
        assertEquals(mapOf("token" to "token-1"), event["metaData"])
    }

    @Test
    fun eventOverTheServedLimitsIsDroppedWithAWarning() {
        configJson = """{"wheneverDebounce": 300, "maxAttributeCount": 1}"""
        startSdk()
        waitUntil { component.configManager.config.maxAttributeCount == 1 }
        // Two attributes against a served maximum of one, so the event is dropped and a warning
        // naming it is logged.
        Metrix.newEvent("too-many", mapOf("a" to "1", "b" to "2"))
        awaitCpu()

        assertTrue(component.eventStore.collectEvents().isEmpty())
        assertTrue(ShadowLog.getLogs().any { it.type == android.util.Log.WARN && it.msg.contains("too-many") })
    }

    @Test
    fun attributeLengthsAreCountedInUtf8Bytes() {
        storeConfig("""{"maxAttributeCount": 2, "maxKeyValueLength": 8}""")
        startSdk()
        val eventManager = component.eventManager

        // Lengths count UTF-8 bytes: each letter here takes two, so four of them make 8, within
        // maxKeyValueLength 8, and a null value is allowed.
        assertTrue(EventManager.areAttributesValid(eventManager, mapOf("key" to "دددد", "k2" to null)))
        // Five letters make 10 bytes, which is over the limit whether in a value or in a key.
        assertFalse(EventManager.areAttributesValid(eventManager, mapOf("key" to "ددددد")))
        assertFalse(EventManager.areAttributesValid(eventManager, mapOf("ددددد" to "v")))
        // Three attributes exceed maxAttributeCount 2.
        assertFalse(EventManager.areAttributesValid(eventManager, mapOf("a" to "1", "b" to "2", "c" to "3")))
    }

    @Test
    fun duplicateIdsAndEventsOverThePendingLimitAreNotStored() {
        storeConfig("""{"maxPendingCustom": 2, "wheneverDebounce": 60000}""")
        startSdk()
        val dispatcher = component.parcelDispatcher
        val first = customEvent("same-id")
        dispatcher.storeEvent(first)
        // The repeated id is not stored again, and "third" is over maxPendingCustom 2, so only two
        // events remain.
        dispatcher.storeEvent(customEvent("same-id"))
        dispatcher.storeEvent(customEvent("second"))
        dispatcher.storeEvent(customEvent("third"))

        assertEquals(listOf("same-id", "second"), component.eventStore.collectEvents().map { it.name })
        assertEquals(2, component.eventStore.pendingCounts[EventType.CUSTOM])
        // The two same-id events differ only in their random slug, yet their parcel forms are
        // equal.
        assertEquals(dispatcher.toParcelEvents(listOf(first)), dispatcher.toParcelEvents(listOf(customEvent("same-id"))))
    }

    @Test
    fun wheneverEventsAreSentOnceTheBufferSizeIsReachedWithoutWaitingForTheDebounce() {
        storeConfig("""{"wheneverBufferSize": 2, "wheneverDebounce": 60000}""")
        startSdk()
        Metrix.newEvent("first")
        // One event is under the buffer size of 2 and the 60-second debounce has not passed, so
        // nothing is posted.
        assertTrue(noRequest("/parcels", 1000))
        Metrix.newEvent("second")

        assertEquals(listOf("first", "second"), events(takeParcel()).map { it["customName"] })
    }

    @Test
    fun eventsAreSplitIntoParcelsBySize() {
        // Each event is about 175 characters; a parcel closes once its events reach the size.
        storeConfig("""{"maxParcelSize": 300, "wheneverBufferSize": 3, "wheneverDebounce": 60000}""")
        startSdk()
        Metrix.newEvent("first")
        Metrix.newEvent("second")
        Metrix.newEvent("third")

        // The first event is about 175 characters, under 300; the second brings the total to about
        // 350, which closes the parcel, so "third" goes alone.
        assertEquals(listOf("first", "second"), events(takeParcel()).map { it["customName"] })
        assertEquals(listOf("third"), events(takeParcel()).map { it["customName"] })
    }

    @Test
    fun theSizeBufferStartsAfreshForEachSubscriberAndDisposesItsSource() {
        val source = PublishSubject.create<Int>()
        // Each item weighs 4 against a limit of 10; two items reach 8, still under it, so [1, 2]
        // comes out only when the source completes.
        val buffered = source.walkingBuffer(10) { 4 }
        buffered.test().dispose()
        // Disposing the only subscriber unsubscribes from the source.
        assertFalse(source.hasObservers())

        // Each subscriber keeps its own buffer, so both receive the whole [1, 2] rather than a
        // share of it.
        val first = buffered.test()
        val second = buffered.test()
        source.onNext(1)
        source.onNext(2)
        source.onComplete()
        first.assertValues(listOf(1, 2))
        second.assertValues(listOf(1, 2))
    }

    @Test
    fun aFailedPostKeepsTheEventsAndRetriesTheSender() {
        parcelStatus = 500
        startSdk()
        Metrix.newEvent("kept")
        takeRequest("/parcels")

        val workManager = WorkManager.getInstance(app)
        // A run counts its attempt when it starts; a retry puts the work back to ENQUEUED.
        fun work() = workManager.getWorkInfosByTag("metrix_events_sender_task").get().single()
        // Waits until the first run has failed and WorkManager has put the work back for a retry.
        waitUntil { work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount == 1 }
        val work = work()
        awaitCpu()
        // The event is still in the store after the failure.
        assertEquals(listOf("kept"), component.eventStore.collectEvents().map { (it as CustomEvent).slug })

        parcelStatus = 200
        // Marking the delay as met lets the re-queued run start now instead of waiting out the
        // retry delay.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        assertEquals("kept", events(takeParcel()).single()["customName"])
    }

    /**
     * The random slug makes two events with the same id differ in that field alone.
     */
    private fun customEvent(id: String) = CustomEvent(
        EventType.CUSTOM, id, "session", 0, Time(1, TimeUnit.MILLISECONDS), MessagePriority.WHENEVER,
        "slug-" + RandomStringGenerator.randomString(4), emptyMap(), emptyMap()
    )
}

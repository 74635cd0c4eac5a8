/*
 * Checks persistence: an event the server refused stays in the metrix_event_store preferences and
 * is sent after a restart, while an unreadable entry there is dropped; and PreferenceStorage
 * values, lists and maps are written in a later batch yet read back by a fresh instance.
 */
package ir.dorravo

import ir.dorravo.config.MetrixMoshi
import ir.dorravo.deviceinfo.PreferenceStorage
import org.junit.Assert.assertEquals
import org.junit.Test

class EventStoreTest : SdkTestBase() {

    @Test
    fun storedEventsAreSentAfterARestartAndUnreadableEntriesAreDropped() {
        // A 500 reply keeps the event stored for the restart.
        parcelStatus = 500
        startSdk()
        Metrix.newEvent("before-restart")
        takeRequest("/parcels")
        val store = app.getSharedPreferences("metrix_event_store", 0)
        waitUntil { store.all.size == 1 }
        // An entry that is not valid JSON; it must not hold back the good event and must be gone
        // from the store by the end.
        store.edit().putString("broken", "{not json").commit()

        parcelStatus = 200
        restartSdk()
        assertEquals(listOf("before-restart"), events(takeParcel()).map { it["customName"] })
        waitUntil { store.all.isEmpty() }
    }

    private class Values(storage: PreferenceStorage) {
        var name by storage.stringPreference("name", "none")
        var count by storage.intPreference("count", 0)
    }

    private fun newStorage() = PreferenceStorage(MetrixMoshi(), app.getSharedPreferences("test_storage", 0))

    @Test
    fun valuesListsAndMapsAreSavedInBatchesAndReadBackByANewInstance() {
        val storage = newStorage()
        val values = Values(storage)
        values.name = "saved"
        values.count = 3
        storage.getOrCreateList("list", String::class.java).add("item")
        storage.getOrCreateMap("map", String::class.java).put("key", "value")
        assertEquals("saved", values.name)
        val preferences = app.getSharedPreferences("test_storage", 0)
        // The delegate already returns the new value, but the file does not hold it yet, because
        // writes are batched.
        assertEquals(false, preferences.contains("name"))

        waitUntil { preferences.contains("name") && preferences.contains("list") && preferences.contains("map") }
        val reloaded = newStorage()
        assertEquals("saved", Values(reloaded).name)
        assertEquals(3, Values(reloaded).count)
        assertEquals(listOf("item"), reloaded.getOrCreateList("list", String::class.java).toList())
        assertEquals(mapOf("key" to "value"), reloaded.getOrCreateMap("map", String::class.java).toMap())
    }
}

/*
 * Checks that a served config is kept with its fetch time and reused after a restart without a new
 * request, and that a failed fetch leaves the stored config in force while events still go out.
 */
package ir.dorravo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest : SdkTestBase() {

    @Test
    fun aServedConfigIsStoredWithItsTimeAndNotFetchedAgainWhileFresh() {
        configJson = """{"maxAttributeCount": 1, "wheneverDebounce": 300}"""
        startSdk()
        takeRequest("/config")
        waitUntil { component.configManager.config.maxAttributeCount == 1 }
        awaitCpu()
        // The stored fetch time must be now or up to ten seconds earlier, never ahead of the
        // clock.
        val age = System.currentTimeMillis() - component.configManager.configLastUpdateTime.toMilliseconds()
        assertTrue(age in 0..10_000)

        val storage = app.getSharedPreferences("metrix_storage", 0)
        waitUntil { storage.contains("sdk_config") && storage.contains("config_last_update_time") }
        restartSdk()
        assertEquals(1, component.configManager.config.maxAttributeCount)
        assertTrue(noRequest("/config"))
    }

    @Test
    fun aFailedRequestKeepsTheStoredConfigAndReleasesTheSends() {
        // A config stored with time 0 is still fetched at start, as the /config request below
        // shows; with configJson null that fetch fails.
        storeConfig("""{"maxAttributeCount": 3, "wheneverDebounce": 300}""", time = 0)
        configJson = null
        startSdk()
        takeRequest("/config")
        Metrix.newEvent("after-failure")

        assertEquals("after-failure", events(takeParcel()).single()["customName"])
        assertEquals(3, component.configManager.config.maxAttributeCount)
    }
}

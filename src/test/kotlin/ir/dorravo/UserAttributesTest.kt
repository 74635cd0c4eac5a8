/*
 * Checks that user attributes are merged, saved to shared preferences and sent in the parcel's
 * metaData under "userAttr". Attributes past the configured count are dropped as a whole.
 */
package ir.dorravo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UserAttributesTest : SdkTestBase() {

    private fun sentAttributes() = (takeParcel()["metaData"] as Map<*, *>)["userAttr"]

    @Test
    fun attributesAreMergedKeptAcrossARestartAndSentWithTheNextParcel() {
        startSdk()
        Metrix.addUserAttributes(mapOf("plan" to "gold", "city" to "Tehran"))
        // The later call replaces "plan" and keeps "city".
        Metrix.addUserAttributes(mapOf("plan" to "silver"))
        Metrix.newEvent("first")
        val expected = mapOf("plan" to "silver", "city" to "Tehran")
        assertEquals(expected, sentAttributes())

        val storage = app.getSharedPreferences("metrix_storage", 0)
        // Waits until the merged map is saved, because restartSdk drops the component and the new
        // one reads attributes from storage.
        waitUntil { storage.getString("user_attributes", null)?.contains("silver") == true }
        restartSdk()
        Metrix.newEvent("after-restart")
        assertEquals(expected, sentAttributes())
    }

    @Test
    fun attributesOverTheLimitsChangeNothing() {
        // A limit of 1 against two attributes rejects the whole map, not just the extra one.
        storeConfig("""{"maxAttributeCount": 1}""")
        startSdk()
        Metrix.addUserAttributes(mapOf("plan" to "gold", "city" to "Tehran"))
        awaitCpu()

        assertTrue(component.eventManager.userConfiguration.userAttributes.isEmpty())
    }
}

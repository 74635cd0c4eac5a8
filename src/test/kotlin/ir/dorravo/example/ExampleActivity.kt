package ir.dorravo.example

import android.app.Activity
import android.os.Bundle
import ir.dorravo.Metrix
import ir.dorravo.messaging.Currency

/**
 * An app's screen that records what happens on it: a custom event, a revenue, the push token
 * and a user attribute. The SDK records the session and the screen flow by itself.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Metrix.newEvent("purchase", mapOf("item" to "book"))
        Metrix.newRevenue("purchase", 25000.0, Currency.IRR, "order-1")
        Metrix.setPushToken("example-push-token")
        Metrix.addUserAttributes(mapOf("plan" to "gold"))
    }
}

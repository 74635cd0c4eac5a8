package ir.dorravo

import android.app.Application
import android.content.Context
import android.util.Log
import ir.dorravo.app.MarkerImpl
import ir.dorravo.config.SdkState
import ir.dorravo.config.scheduleCpu
import ir.dorravo.dispatch.CustomEventTask
import ir.dorravo.dispatch.EventManager
import ir.dorravo.dispatch.PushTokenTask
import ir.dorravo.dispatch.RevenueTask
import ir.dorravo.dispatch.UserAttributesTask
import ir.dorravo.messaging.Currency

/**
 * The SDK's public calls. [initialize] starts it once; every other call runs its task on the
 * SDK's cpu scheduler and is ignored, with a warning, before the start.
 */
object Metrix {

    @JvmStatic
    fun initialize(context: Context, appId: String) {
        if (SdkState.component != null) return
        MarkerImpl(context.applicationContext as Application).start(appId)
    }

    @JvmStatic
    @JvmOverloads
    fun newEvent(slug: String, attributes: Map<String, String>? = null) =
        schedule { CustomEventTask(it, attributes, slug) }

    @JvmStatic
    fun newRevenue(slug: String, amount: Double, currency: Currency, orderId: String) =
        schedule { RevenueTask(it, slug, amount, currency, orderId) }

    @JvmStatic
    fun setPushToken(token: String?) = schedule { PushTokenTask(it, token) }

    @JvmStatic
    fun addUserAttributes(attributes: Map<String, String>) = schedule { UserAttributesTask(it, attributes) }

    private fun schedule(task: (EventManager) -> () -> Unit) {
        val component = SdkState.component as MarkerImpl?
        if (component == null) {
            Log.w("Metrix", "Metrix is not initialized. The call will be ignored.")
            return
        }
        scheduleCpu(task(component.eventManager))
    }
}

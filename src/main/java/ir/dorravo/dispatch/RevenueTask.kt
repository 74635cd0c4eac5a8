/*
 * Logs and stores a revenue event when run, with no attribute or amount checks. The slug, amount,
 * currency and order id go straight into a REVENUE event tied to the current session id, session
 * number and server time.
 */
package ir.dorravo.dispatch

import ir.dorravo.deviceinfo.RandomStringGenerator
import ir.dorravo.log.MetrixLogger
import ir.dorravo.messaging.Currency
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MessagePriority
import ir.dorravo.messaging.Revenue

internal class RevenueTask(
    private val eventManager: EventManager,
    private val slug: String,
    private val revenue: Double,
    private val currency: Currency,
    private val orderId: String
) : () -> Unit {

    override fun invoke() {
        MetrixLogger.logInfo(
            "Event", "New revenue received",
            "Slug" to slug, "Revenue" to revenue, "Currency" to currency, "OrderId" to orderId
        )
        // run scopes into the manager so that postOffice, sessionIdProvider and timeProvider
        // resolve to its properties. The session values are read when the task runs, not when it
        // is built.
        eventManager.run {
            postOffice.storeEvent(
                Revenue(
                    type = EventType.REVENUE,
                    id = RandomStringGenerator.randomString(12),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    timestamp = timeProvider.currentServerTime(),
                    priority = MessagePriority.WHENEVER,
                    slug = slug,
                    amount = revenue,
                    orderId = orderId,
                    currency = currency
                )
            )
        }
    }

}

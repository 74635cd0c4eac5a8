/*
 * Passes a message priority to the dispatcher by pushing a SendSignal onto its signalRelay.
 */
package ir.dorravo.dispatch

import ir.dorravo.messaging.MessagePriority

internal class ResultForwarder(private val dispatcher: ParcelDispatcher) : (MessagePriority) -> Unit {

    override fun invoke(t: MessagePriority) = dispatcher.run {
        signalRelay.accept(ParcelDispatcher.SendSignal(t))
    }
}

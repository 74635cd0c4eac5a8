package ir.dorravo.dispatch

import ir.dorravo.messaging.MessagePriority

internal class ResultForwarder(private val outer: ParcelDispatcher) : (MessagePriority) -> Unit {

    override fun invoke(t: MessagePriority) = outer.run {
        // Each priority becomes a SendSignal passed to the dispatcher's signalRelay.
        signalRelay.accept(ParcelDispatcher.SendSignal(t))
    }
}

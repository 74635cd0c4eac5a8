/*
 * Rx predicate that passes only parcels holding at least one event.
 */
package ir.dorravo.dispatch

import io.reactivex.rxjava3.functions.Predicate

internal object NonEmptyParcelFilter : Predicate<StampedParcel> {

    override fun test(t: StampedParcel) = t.events.isNotEmpty()

}

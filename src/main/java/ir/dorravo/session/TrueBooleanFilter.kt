/*
 * Predicate that keeps only true values and passes each Boolean through unchanged.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Predicate

internal object TrueBooleanFilter : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return t as Boolean
    }
}

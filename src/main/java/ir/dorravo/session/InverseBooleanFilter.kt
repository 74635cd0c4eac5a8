/*
 * Predicate that keeps only false values by negating each Boolean it receives.
 */
package ir.dorravo.session

import io.reactivex.rxjava3.functions.Predicate

internal object InverseBooleanFilter : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return !(t as Boolean)
    }
}

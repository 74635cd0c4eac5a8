/*
 * RxJava predicate that passes only true; a null or non-Boolean value makes the cast throw.
 */
package ir.dorravo.config

import io.reactivex.rxjava3.functions.Predicate

object ActivePredicate : Predicate<Any?> {
    override fun test(value: Any?): Boolean = value as Boolean
}

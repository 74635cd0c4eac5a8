/*
 * A shared no-op function that ignores its single argument and returns Unit.
 */
package ir.dorravo.rx

internal object UnitFunction : (Any?) -> Unit {
    override fun invoke(p1: Any?) = Unit
}

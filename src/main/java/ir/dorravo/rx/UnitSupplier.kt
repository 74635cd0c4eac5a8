/*
 * A shared no-op function with no arguments that returns Unit.
 */
package ir.dorravo.rx

internal object UnitSupplier : () -> Unit {
    override fun invoke() = Unit
}

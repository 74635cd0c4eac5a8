/*
 * Adapts a Kotlin lambda to Runnable for the scheduling helpers.
 */
package ir.dorravo.config

class FunctionRunnable(val action: () -> Unit): Runnable {
    override fun run() {
        action()
    }
}

/*
 * Adapts a no-argument Kotlin lambda to RxJava's Action, calling it on run.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Action

internal class ActionAdapter(val action: () -> Unit) : Action {
    override fun run() {
        action()
    }
}

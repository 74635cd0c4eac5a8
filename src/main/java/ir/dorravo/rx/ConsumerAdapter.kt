/*
 * Adapts a Kotlin lambda taking a nullable value to RxJava's Consumer interface.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer

internal class ConsumerAdapter(val function: (Any?) -> Unit): Consumer<Any?> {
    override fun accept(o: Any?) {
        function(o)
    }
}

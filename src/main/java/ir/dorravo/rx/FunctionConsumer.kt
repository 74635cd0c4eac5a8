/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each value to it.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.functions.Consumer

internal class FunctionConsumer<T>(val function: (T?) -> Unit) : Consumer<T> {
    override fun accept(o: T) {
        function(o)
    }
}

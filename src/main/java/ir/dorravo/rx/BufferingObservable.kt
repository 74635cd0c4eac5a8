/*
 * Groups upstream items into lists by accumulated size: each item adds its sizeOf to a running
 * counter, and the list is emitted and reset once the counter reaches maxByteSize.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.core.Observable
import ir.dorravo.utils.rx.subscribeBy

internal fun <T> Observable<T>.walkingBuffer(maxByteSize: Long, sizeOf: T.() -> Int): Observable<List<T>> {
    return Observable.create { emitter ->
        var counter = 0
        var buffer = mutableListOf<T>()

        fun checkThresholdAndFlush() {
            // The check is inclusive, so with maxByteSize 100 and items of size 40, the third item
            // brings the counter to 120 and flushes all three.
            if (counter >= maxByteSize) {
                emitter.onNext(buffer)
                counter = 0
                // A new list is needed because the old one has been handed downstream.
                buffer = mutableListOf()
            }
        }

        // On completion the leftover buffer is emitted, even when it is empty.
        emitter.setDisposable(subscribeBy(
            onNext = {
                counter += it.sizeOf()
                buffer.add(it)
                checkThresholdAndFlush()
            },
            onError = {
                emitter.onError(it)
            },
            onComplete = {
                emitter.onNext(buffer)
                emitter.onComplete()
            }
        ))
    }
}

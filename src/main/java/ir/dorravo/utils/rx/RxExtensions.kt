/*
 * Subscribe helpers with named callbacks for Observable and Maybe; each returns the Disposable
 * that ends the subscription.
 */
package ir.dorravo.utils.rx

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

internal fun <T> Observable<T>.subscribeBy(
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit
): Disposable = subscribe(onNext, onError, onComplete)

/**
 * A Maybe that completes empty calls neither callback.
 */
internal fun <T> Maybe<T>.subscribeBy(
    onError: (Throwable) -> Unit,
    onSuccess: (T & Any) -> Unit
): Disposable = subscribe({ onSuccess(it!!) }, onError)

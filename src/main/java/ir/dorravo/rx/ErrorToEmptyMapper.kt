/*
 * Turns any Throwable into an empty Observable, dropping the error so the resulting stream simply
 * completes.
 */
package ir.dorravo.rx

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal object ErrorToEmptyMapper: Function<Throwable, Observable<Any?>> {
    override fun apply(t: Throwable): Observable<Any?> {
        return Observable.empty()
    }
}

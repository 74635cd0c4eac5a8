package ir.dorravo.session

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ErrorToEmptyMapper<T, R> : Function<Throwable, R> {
    /**
     * Discards the throwable; every error maps to an Observable that completes without items.
     */
    override fun apply(t: Throwable): R {
        return Observable.empty<Any>() as R
    }

    companion object {
        @JvmField
        val instance = ErrorToEmptyMapper<Throwable, Any>()
    }
}

package ir.dorravo.session

import h.b.a.b.j_2
import io.reactivex.rxjava3.functions.Function

class ErrorToEmptyMapper<T, R> : Function<Throwable, R> {
    /**
     * Discards the throwable; every error maps to the same j_2.q result.
     */
    override fun apply(t: Throwable): R {
        return j_2.q<Any>() as R
    }

    companion object {
        @JvmField
        val instance = ErrorToEmptyMapper<Throwable, Any>()
    }
}

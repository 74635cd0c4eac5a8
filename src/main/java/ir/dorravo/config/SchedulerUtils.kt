/*
 * Helpers for running work on the shared cpu scheduler or the main thread, subscribing to Rx
 * streams with error logging, and small map, string and reflection utilities. The scheduling
 * helpers wrap lambdas in FunctionRunnable and hand them to an error-logging scheduler, so a
 * failing task is logged rather than thrown.
 */
package ir.dorravo.config

import android.annotation.SuppressLint
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import ir.dorravo.deviceinfo.Time
import ir.dorravo.rx.ActionRunnable
import ir.dorravo.rx.ErrorLogConsumer
import ir.dorravo.rx.ErrorToEmptyMapper
import ir.dorravo.rx.FunctionConsumer
import ir.dorravo.rx.RelayErrorLogger
import ir.dorravo.rx.SafeConsumer
import ir.dorravo.rx.UnitFunction
import ir.dorravo.rx.UnitSupplier
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

// Modulo that works properly for both negative and positive.
fun Long.floorMod(mod: Int): Int {
    // Example: (-7).floorMod(3) gives -7 % 3 = -1, then -1 + 3 = 2, and 2 % 3 = 2, where a plain %
    // would give -1.
    return ((this % mod + mod) % mod).toInt()
}

fun cpuScheduler(): Scheduler {
    return MetrixSchedulers.cpu
}

fun scheduleCpuDelayed(delay: Time, f: () -> Unit): Disposable {
    // The Time is converted to milliseconds, so the delay has millisecond precision.
    return MetrixSchedulers.cpu.scheduleDirect(FunctionRunnable(f), delay.toMilliseconds(), TimeUnit.MILLISECONDS)
}

fun scheduleCpu(f: () -> Unit): Disposable {
    return MetrixSchedulers.cpu.scheduleDirect(FunctionRunnable(f))
}

fun getStaticField(className: String, fieldName: String, defaultReturnValue: Any? = null): Any? {
    return try {
        val classObject = Class.forName(className)
        val field = classObject.getField(fieldName)
        // A null receiver is passed because a static field is being read.
        field.get(null)
    } catch (e: ReflectiveOperationException) {
        // A missing class or field yields the caller's fallback instead of an exception.
        defaultReturnValue
    }
}

@SuppressLint("CheckResult")
fun Completable.justDoCompletable(errorLogTags: Array<String>, run: (() -> Unit)? = null) {
    subscribe(ActionRunnable(run ?: UnitSupplier), ErrorLogConsumer<Any?>(errorLogTags))
}

@SuppressLint("CheckResult")
fun <T : Any> Observable<T>.justDoObservable(errorLogTags: Array<String>, next: ((T) -> Unit)? = null) {
    // When next is null the items are consumed and ignored, and any error goes to the tagged error
    // logger.
    subscribe(FunctionConsumer<T> { (next ?: UnitFunction)(it as T) }, ErrorLogConsumer<Any?>(errorLogTags))
}

fun <T : Any> Observable<T>.keepDoing(errorLogTags: Array<String>, onError: ((Throwable) -> Unit)? = null, next: ((T) -> Unit) = UnitFunction) {
    // An error is logged first, then swapped for the mapper's stream, so the subscription ends
    // without an error reaching the subscriber; SafeConsumer handles each item with next and
    // onError.
    doOnError(ErrorLogConsumer<Any?>(errorLogTags)).onErrorResumeNext { ErrorToEmptyMapper.apply(it) as Observable<T> }.subscribe(SafeConsumer(next, onError, errorLogTags), RelayErrorLogger<Any?>(errorLogTags))
}

fun stripNonAscii(string: String): String {
    return string.replace("[^\\x00-\\x7F]".toRegex(), "")
}

fun scheduleUi(f: () -> Unit): Disposable {
    // A fresh wrapper around the main-thread scheduler is made on each call, so failures are
    // tagged "ui thread".
    return ErrorLoggingScheduler("ui thread", AndroidSchedulers.mainThread()).scheduleDirect(FunctionRunnable(f))
}

fun withoutNullValues(map: Map<String, Any?>): Map<String, Any> {
    val result = LinkedHashMap<String, Any>()
    for ((key, value) in map) {
        when (value) {
            is Map<*, *> -> result[key] = withoutNullValues(value as Map<String, Any?>)

            null -> {}
            else -> result[key] = value
        }
    }
    // LinkedHashMap keeps the input's key order, with the null-valued keys dropped.
    return result
}

fun nowAsTime(): Time {
    return Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
}

fun writeMap(moshi: Moshi, writer: JsonWriter, data: Map<String, Any?>)
{
    // The caller must have started a JSON object; null values and any other types are skipped
    // without writing a name.
    data.forEach {
        when (val value = it.value) {
            // Only types that JsonWriter writes directly are handled (no adapter required).
            is String, is Boolean, is Number, is Long, is Double -> {
                writer.name(it.key)
                when (value) {
                    is String -> writer.value(value)
                    is Boolean -> writer.value(value)
                    is Number -> writer.value(value)
                    is Long -> writer.value(value)
                    is Double -> writer.value(value)
                }
            }
            is Map<*,*> -> {
                writer.name(it.key)
                // A nested map becomes a nested JSON object under its key.
                writer.beginObject()
                writeMap(moshi, writer, value as Map<String, Any?>)
                writer.endObject()
            }
        }
    }
}

val String?.enLow: String?
get() = this?.toLowerCase(Locale.US)

/**
 * Null for a null or empty string, the string itself otherwise.
 */
fun String?.takeIfNotEmpty(): String? = this?.takeIf { it.isNotEmpty() }

fun String?.toLowerCaseUs(): String? = enLow

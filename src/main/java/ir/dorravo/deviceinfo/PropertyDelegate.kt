package ir.dorravo.deviceinfo

import kotlin.reflect.KProperty

/**
 * Mirrors the getValue/setValue signatures Kotlin property delegation expects, for any owner.
 */
internal interface PropertyDelegate<T> {
    fun getValue(thisRef: Any?, property: KProperty<*>): T

    fun setValue(thisRef: Any?, property: KProperty<*>, value: T)
}

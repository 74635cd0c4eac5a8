/*
 * Declares the get/set operators that let implementations back Kotlin delegated properties.
 */
package ir.dorravo.deviceinfo

import kotlin.reflect.KProperty

internal interface PropertyDelegate<T> {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T)
}

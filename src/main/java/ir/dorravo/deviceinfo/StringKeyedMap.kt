package ir.dorravo.deviceinfo

/**
 * A MutableMap whose keys are always String; values stay invariant.
 */
internal interface StringKeyedMap<T> : MutableMap<String, T>

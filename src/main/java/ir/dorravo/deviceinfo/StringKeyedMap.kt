package ir.dorravo.deviceinfo

/**
 * A read-only Map whose keys are always String; values stay invariant.
 */
internal interface StringKeyedMap<T> : Map<String, T>

package ir.dorravo.deviceinfo

/**
 * A read-only List plus reset(); `out T` keeps it covariant like List.
 */
internal interface ResettableList<out T> : List<T> {
    fun reset()
}

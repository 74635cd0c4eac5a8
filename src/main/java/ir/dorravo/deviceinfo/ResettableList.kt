package ir.dorravo.deviceinfo

/**
 * A MutableList plus reset(), which marks the list for the next save.
 */
internal interface ResettableList<T> : MutableList<T> {
    fun reset()
}

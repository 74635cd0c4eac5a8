package ir.dorravo.session

/**
 * Holds one process-wide mutable flag, isActive, which starts false.
 */
internal object SessionState {
    @JvmField
    var isActive = false
}

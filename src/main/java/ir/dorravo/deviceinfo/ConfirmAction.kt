/*
 * A no-argument callback. When checker reports expired entries, it passes true to owner's
 * saveDebouncer.
 */
package ir.dorravo.deviceinfo

internal class ConfirmAction(
    private val owner: PreferenceStorage,
    private val checker: PreferenceStorage.StoredMap<*>
) : () -> Unit {
    override fun invoke() {
        if (checker.hasExpiredEntries()) {
            owner.saveDebouncer.accept(true)
        }
    }
}

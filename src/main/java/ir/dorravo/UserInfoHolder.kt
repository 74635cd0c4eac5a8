package ir.dorravo

import ir.dorravo.deviceinfo.PreferenceStorage

/**
 * Keeps the user id the server assigned; empty until a parcel was accepted.
 */
internal class UserInfoHolder(metrixStorage: PreferenceStorage) {
    private var storedUserId: String by metrixStorage.stringPreference("metrix_user_id", "")

    fun getUserId(): String = storedUserId

    fun updateFromResponse(responseUserId: String) {
        storedUserId = responseUserId
    }
}

package ir.dorravo

import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.StringKeyedMap

/**
 * Keeps what the app tells about its user.
 */
internal class UserConfiguration(metrixStorage: PreferenceStorage) {
    /**
     * The user attributes, kept in storage so they survive restarts.
     */
    val userAttributes: StringKeyedMap<String> =
        metrixStorage.getOrCreateMap("user_attributes", String::class.java)
}

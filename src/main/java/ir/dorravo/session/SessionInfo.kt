/*
 * Holds the session id and number as properties delegated to metrixStorage preferences.
 */
package ir.dorravo.session

import ir.dorravo.config.LegacyDatabaseHolder
import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.RandomStringGenerator

internal class SessionInfo(val legacySupport: LegacyDatabaseHolder, metrixStorage: PreferenceStorage) {
    /**
     * The default is a 16-character random string, generated when this object is constructed.
     */
    var sessionId: String by metrixStorage.stringPreference("user_session_id", RandomStringGenerator.randomString(16))
    /**
     * The default is 0.
     */
    var sessionNumber: Int by metrixStorage.intPreference("user_session_number", 0)
}

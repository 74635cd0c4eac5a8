package ir.dorravo.session

import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.Time
import java.util.concurrent.TimeUnit

/**
 * Responsible for storing the endTime of a session and not the beginning one.
 */
internal class SessionEndTimeStore(
    metrixStorage: PreferenceStorage,
) {
    /**
     * Reads as zero milliseconds until a value has been stored under this key.
     */
    var lastSessionEndTime: Time by metrixStorage.objectPreference(
        key = "last_session_end_time",
        defaultValue = Time(0, TimeUnit.MILLISECONDS),
        objectClass = Time::class.java
    )
}

/*
 * Keeps a persisted offset between the server's clock and the device clock, and turns device times
 * or durations into server times by adding that offset. The offset is replaced only when a
 * reported server time differs from the device clock by at least one hour.
 */
package ir.dorravo.config

import ir.dorravo.deviceinfo.PreferenceStorage
import ir.dorravo.deviceinfo.Time
import ir.dorravo.log.MetrixLogger
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class ServerTime constructor(metrixStorage: PreferenceStorage) {

    // In milliseconds.
    var serverDifferenceTime: Time by metrixStorage.objectPreference("server_time_difference", Time(0, TimeUnit.MILLISECONDS), Time::class.java)
        private set

    fun addDurationToServerTime(duration: Long, unit: TimeUnit): Time {
        return Time(unit.toMillis(duration) + serverDifferenceTime.toMilliseconds(), TimeUnit.MILLISECONDS)
    }

    fun toServerTime(time: Time): Time {
        return Time(time.toMilliseconds() + serverDifferenceTime.toMilliseconds(), TimeUnit.MILLISECONDS)
    }

    fun currentServerTime(): Time {
        // Reads the device clock, so the result shifts whenever the device clock changes.
        return Time(System.currentTimeMillis() + serverDifferenceTime.toMilliseconds(), TimeUnit.MILLISECONDS)
    }

    fun updateServerTimeDifference(serverTime: Time) {
        MetrixLogger.logTrace("Config", "Updating server time difference.", "Server time" to serverTime)
        // Example: a server time of 10,000,000 ms against a device time of 6,000,000 ms gives an
        // offset of 4,000,000 ms.
        val newDifference = Time(serverTime.toMilliseconds() - System.currentTimeMillis(), TimeUnit.MILLISECONDS)

        // The absolute value is compared, so the server being ahead or behind by an hour or more
        // both count; a 30-minute offset is ignored and the stored one is kept.
        if (newDifference.timeUnit.toMillis(abs(newDifference.value)) >= Time(1L, TimeUnit.HOURS).toMilliseconds())
            serverDifferenceTime = newDifference
    }

}

package ir.dorravo.deviceinfo

import java.util.concurrent.TimeUnit

/**
 * A length of time: [value] counted in [timeUnit].
 */
data class Time(val value: Long, val timeUnit: TimeUnit) {
    fun toMilliseconds(): Long = timeUnit.toMillis(value)
}

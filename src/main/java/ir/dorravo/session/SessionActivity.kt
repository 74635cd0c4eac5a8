package ir.dorravo.session

import ir.dorravo.deviceinfo.Time

/**
 * One visit in the session flow. [duration] sums the milliseconds of each resume-to-pause span.
 */
internal data class SessionActivity(
    val name: String,
    var startTime: Time,
    var endTime: Time,
    var duration: Long
)

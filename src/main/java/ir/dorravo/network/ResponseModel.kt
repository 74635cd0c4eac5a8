package ir.dorravo.network

import ir.dorravo.deviceinfo.Time

/**
 * The server's reply to a parcel: the user id it assigned and its own clock.
 */
internal data class ResponseModel(val user: String, val time: Time)

/*
 * User identifiers attached to a crash report, each one optional.
 */
package ir.dorravo.sentry.model

data class UserModel(
    var userId: String? = null,
    var advertisingId: String? = null,
    var androidId: String? = null
)

/*
 * Kinds of system event, each written to JSON by its name.
 */
package ir.dorravo.messaging

internal enum class SystemEventType {
    FCM_TOKEN,
    DEEPLINK_RE_ATTRIBUTION
}

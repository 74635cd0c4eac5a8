/*
 * Device details for a crash report, from identity and screen to memory figures and a rooted flag;
 * each field stays null until set.
 */
package ir.dorravo.sentry.model

data class DeviceModel(
    var name: String? = null,
    var model: String? = null,
    var advertisingId: String? = null,
    var manufacturer: String? = null,
    var identifier: String? = null,
    var brand: String? = null,
    var memorySize: Long? = null,
    var freeMemory: Long? = null,
    var lowMemory: Boolean? = null,
    var rooted: Boolean? = null,
    var screenDensity: Int? = null,
    var screenSize: String? = null
)

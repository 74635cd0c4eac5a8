/*
 * Groups the sdk, app, device, os and user parts of a crash report, each under the JSON key its
 * annotation gives.
 */
package ir.dorravo.sentry.model

import com.squareup.moshi.Json

data class ContextModel(
    @Json(name = "sdk")
    var sdkModel: SdkModel? = null,

    @Json(name = "app")
    var appModel: AppModel? = null,

    @Json(name = "device")
    var deviceModel: DeviceModel? = null,

    @Json(name = "os")
    var osModel: OSModel? = null,

    @Json(name = "user")
    var userModel: UserModel? = null
)

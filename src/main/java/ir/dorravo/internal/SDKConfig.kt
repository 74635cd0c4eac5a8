package ir.dorravo.internal

import ir.dorravo.deviceinfo.Time
import java.util.concurrent.TimeUnit

/**
 * The limits and timings the server sets for this app; the defaults hold until one is stored.
 * Lengths are in UTF-8 bytes, the parcel size in JSON characters.
 */
data class SDKConfig(
    val maxAttributeCount: Int = 50,
    val maxKeyValueLength: Int = 512,
    val maxPendingSessionStart: Int = 200,
    val maxPendingSessionStop: Int = 200,
    val maxPendingCustom: Int = 500,
    val maxPendingSystem: Int = 200,
    val wheneverDebounce: Time = Time(3, TimeUnit.SECONDS),
    val wheneverBufferSize: Int = 20,
    val eventsSendingEnabled: Boolean = true,
    val sessionEndThreshold: Time = Time(30, TimeUnit.SECONDS),
    val sentryDns: String = "",
    val maxParcelSize: Long = 100_000
)

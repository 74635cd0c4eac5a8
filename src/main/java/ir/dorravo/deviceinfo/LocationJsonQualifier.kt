/*
 * Declares a Moshi JSON qualifier; Kotlin's default runtime retention keeps it visible to Moshi.
 */
package ir.dorravo.deviceinfo

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention
annotation class LocationJsonQualifier

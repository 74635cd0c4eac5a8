/*
 * Public Moshi qualifier, kept at runtime to mark values for matching adapters.
 */
package ir.dorravo.deviceinfo

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@JsonQualifier
@Retention(RUNTIME)
annotation class JsonValueQualifier

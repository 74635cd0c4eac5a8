/*
 * Module-internal Moshi qualifier, retained at runtime so Moshi can see it.
 */
package ir.dorravo.deviceinfo

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@JsonQualifier
@Retention(RUNTIME)
internal annotation class JsonFieldQualifier

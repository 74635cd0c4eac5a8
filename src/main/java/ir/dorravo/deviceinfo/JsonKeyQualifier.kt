/*
 * Public Moshi qualifier, runtime-retained so adapters can be selected by it.
 */
package ir.dorravo.deviceinfo

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@JsonQualifier
@Retention(RUNTIME)
annotation class JsonKeyQualifier

/*
 * One stack frame of a crash report; any field may be null.
 */
package ir.dorravo.sentry.model

data class FrameModel(
    var filename: String? = null,
    var function: String? = null,
    var nativeCode: Boolean? = null,
    var method: String? = null,
    var lineNumber: Int? = null
)

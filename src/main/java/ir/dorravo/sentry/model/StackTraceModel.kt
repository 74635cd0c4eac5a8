/*
 * The frames of one throwable's stack trace, in list order; null when unset.
 */
package ir.dorravo.sentry.model

data class StackTraceModel(
    var frames: List<FrameModel>? = null
)

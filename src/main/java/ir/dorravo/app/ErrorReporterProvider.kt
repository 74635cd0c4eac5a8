package ir.dorravo.app

import ir.dorravo.crash.CrashReporter

/**
 * Hands the SDK's crash reporter to code that only knows the component as a Marker.
 */
internal interface ErrorReporterProvider {
    fun crashReporter(): CrashReporter
}

/*
 * Declares a single shared logger instance built on the Logger base class.
 */
package ir.dorravo.log

internal object MetrixLogger : Logger()

/*
 * Operating-system details of a crash report; fields stay null unless set.
 */
package ir.dorravo.sentry.model

data class OSModel(
    var name: String? = null,
    var build: String? = null,
    var kernelVersion: Int? = null,
    var rooted: Boolean? = null
)

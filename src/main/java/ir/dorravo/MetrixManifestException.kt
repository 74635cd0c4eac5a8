package ir.dorravo

/**
 * A setting in the app's manifest meta-data is missing or invalid.
 */
class MetrixManifestException(message: String) : Exception(message)

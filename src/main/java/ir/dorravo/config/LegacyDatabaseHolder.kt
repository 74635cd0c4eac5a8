package ir.dorravo.config

import ir.dorravo.deviceinfo.LegacyDatabase

/**
 * Holds a reference to the [LegacyDatabase].
 */
class LegacyDatabaseHolder(val legacyDatabase: LegacyDatabase)

package ir.dorravo.deviceinfo

/**
 * Stands for the database of earlier SDK versions; this version keeps its state in
 * PreferenceStorage and reads nothing from it.
 */
class LegacyDatabase

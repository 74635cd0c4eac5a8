package ir.dorravo.deviceinfo

/**
 * Data class to hold info related to the memory of a device.
 *
 * @property total the total memory of device, or `null` if not obtainable.
 * @property free the free memory of device, or `null` if not obtainable.
 * @property lowMemory the flag indicating device is in low memory status.
 */
internal data class MemoryInfo(
    val total: Long?,
    val free: Long?,
    val lowMemory: Boolean?
)

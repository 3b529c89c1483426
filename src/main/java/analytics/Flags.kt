package analytics

// Settings a caller turns on or off through AnalyticsService.config; unset ones keep the default.
enum class Flags(@JvmField val defaultValue: Boolean) {
    // Lets stored bundles keep int and long arrays.
    ARRAY_VALUES(false)
}

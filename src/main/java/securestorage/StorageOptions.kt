package securestorage

/**
 * The preferences file holds the data and the wrapped data key; data keys start with keyPrefix.
 */
class StorageOptions(
    private val sharedPreferencesName: String,
    @JvmField val keyPrefix: String,
    @JvmField val resetOnError: Boolean
) {
    fun getSharedPreferencesName(): String = sharedPreferencesName
}

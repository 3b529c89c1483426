package securestorage

import android.content.SharedPreferences
import results.CallResult

/**
 * What a migration carries across the second authentication: the data waits in
 * backupPreferences until it is re-encrypted into preferences.
 */
class MigrationSession(
    @JvmField val storage: SecureStorage,
    @JvmField val result: CallResult,
    @JvmField val preferences: SharedPreferences,
    @JvmField val backupPreferences: SharedPreferences,
    @JvmField val callback: ResultCallback
)

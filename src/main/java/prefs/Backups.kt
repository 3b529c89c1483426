package prefs

import android.content.SharedPreferences
import results.CallResult

object Backups {
    /**
     * Only the backup copies go; the data already re-encrypted into preferences stays.
     */
    @JvmStatic
    fun delete(preferences: SharedPreferences, backup: SharedPreferences, result: CallResult, keyPrefix: String) {
        val editor = backup.edit()
        for (key in backup.all.keys) {
            if (key.startsWith(keyPrefix)) editor.remove(key)
        }
        editor.commit()
    }
}

package prefs

import android.content.SharedPreferences

/**
 * The old encrypted preferences file; the caller opens it, and it reads back plain values.
 */
interface EncryptedPrefs : SharedPreferences

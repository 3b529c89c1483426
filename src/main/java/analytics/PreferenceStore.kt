package analytics

import android.content.Context
import android.content.SharedPreferences

// The file is looked up on each call, so every holder on one store shares the same preferences.
class PreferenceStore(
    @JvmField val service: AnalyticsService,
    private val context: Context,
    private val name: String
) {
    fun getPreferences(): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

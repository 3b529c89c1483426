package core

import android.content.Context

// The caller's app: ensureActive throws once it is no longer usable.
interface AppHandle {
    val context: Context

    fun ensureActive()
}

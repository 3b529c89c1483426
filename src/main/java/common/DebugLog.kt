/*
 * Passes a tagged message to android.util.Log at debug priority.
 */
package common

import android.util.Log

object DebugLog {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}

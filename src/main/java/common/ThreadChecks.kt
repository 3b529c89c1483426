/*
 * Throws IllegalStateException unless the calling thread's looper is the main looper.
 */
package common

import android.os.Looper

object ThreadChecks {
    @JvmStatic
    fun checkMainThread() = StateChecks.check("Not in application's main thread", Looper.myLooper() == Looper.getMainLooper())
}

package util

import android.os.Looper

object Threads {
    @JvmStatic
    fun checkMainThread() = Checks.checkState("Not in application's main thread", Looper.getMainLooper().isCurrentThread)
}

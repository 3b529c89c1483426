package util

import common.ThreadChecks

object Threads {
    // The same check the session code makes under its own name.
    @JvmStatic
    fun checkMainThread() = ThreadChecks.checkMainThread()
}

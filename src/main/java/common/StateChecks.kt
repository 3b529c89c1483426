package common

import util.Checks

object StateChecks {
    /** Throws IllegalStateException(message) when condition is false. */
    @JvmStatic
    fun check(message: String, condition: Boolean) = Checks.checkState(message, condition)
}

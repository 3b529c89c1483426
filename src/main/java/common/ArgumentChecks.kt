/*
 * Throws IllegalArgumentException through Kotlin's require when the condition is false.
 */
package common

object ArgumentChecks {
    @JvmStatic
    fun check(condition: Boolean) = require(condition)
}

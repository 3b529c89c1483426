/*
 * Throws NullPointerException for a null value and otherwise does nothing.
 */
package checks

import java.util.Objects

object NullChecks {
    @JvmStatic
    fun require(value: Any?) {
        Objects.requireNonNull(value)
    }
}

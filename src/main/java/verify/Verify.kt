/*
 * Throws NullPointerException when the value is null; otherwise it does nothing.
 */
package verify

import java.util.Objects

object Verify {
    @JvmStatic
    fun requirePresent(value: Any?) {
        Objects.requireNonNull(value)
    }
}

/*
 * Creates an AtomicBoolean with the given start value, for flags shared between threads.
 */
package common

import java.util.concurrent.atomic.AtomicBoolean

object Flags {
    @JvmStatic
    fun create(initial: Boolean): AtomicBoolean = AtomicBoolean(initial)
}

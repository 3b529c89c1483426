/*
 * A functional supplier whose get() may return null; the test wraps a lambda in it.
 */
package supply

fun interface ValueSource {
    fun get(): Any?
}

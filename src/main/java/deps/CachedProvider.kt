/*
 * A fun interface, so a lambda can supply the possibly null value.
 */
package deps

fun interface CachedProvider {
    fun get(): Any?
}

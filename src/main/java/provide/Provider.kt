/*
 * A supplier whose get() is declared to return a non-null Any.
 */
package provide

interface Provider {
    fun get(): Any
}

/*
 * A single-method supplier whose get() is typed to return a non-null Any.
 */
package inject

interface Factory {
    fun get(): Any
}

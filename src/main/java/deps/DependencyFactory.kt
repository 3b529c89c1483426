/*
 * Declares a single get method returning a non-null value.
 */
package deps

interface DependencyFactory {
    fun get(): Any
}

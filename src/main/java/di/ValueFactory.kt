/*
 * Declares one get method whose result is never null.
 */
package di

interface ValueFactory {
    fun get(): Any
}

/*
 * A functional supplier whose get() may return null; test lambdas build it directly.
 */
package provide

fun interface DelegateProvider {
    fun get(): Any?
}

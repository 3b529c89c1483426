/*
 * Wraps a coroutine context so Java callers can look up an element by key, getting null when it is
 * absent.
 */
package concurrency

import kotlin.coroutines.CoroutineContext

open class ExecutionContext(@JvmField val context: CoroutineContext) {
    @Suppress("UNCHECKED_CAST")
    fun getElement(key: CoroutineContext.Key<*>): Any? = context[key as CoroutineContext.Key<CoroutineContext.Element>]
}

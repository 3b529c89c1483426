/*
 * A shared ExecutionContext over an empty coroutine context, where every lookup returns null.
 */
package concurrency

import kotlin.coroutines.EmptyCoroutineContext

object EmptyExecutionContext {
    @JvmField
    val INSTANCE = ExecutionContext(EmptyCoroutineContext)
}

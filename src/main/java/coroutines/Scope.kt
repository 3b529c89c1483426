package coroutines

import concurrency.ExecutionContext

// The caller's coroutine scope.
interface Scope {
    fun context(): ExecutionContext
}

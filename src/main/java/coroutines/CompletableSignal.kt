package coroutines

import kotlinx.coroutines.CompletableDeferred

// Completes once; callers ask whether it has.
class CompletableSignal {
    private val deferred = CompletableDeferred<Unit>()

    fun isCompleted(): Boolean = deferred.isCompleted

    fun complete(value: Unit): Boolean = deferred.complete(value)
}

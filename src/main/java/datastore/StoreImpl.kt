/*
 * Pairs a value source with a mutex-guarded coordinator and a volatile cache. readState calls the
 * source and wraps its result in a new State.
 */
package datastore

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// source reads the stored value; its argument says whether the coordinator's lock is held.
class StoreImpl(@JvmField val source: suspend (Boolean) -> Any?) {
    private val coordinator = Coordinator()

    @JvmField
    val inMemoryCache = Cache()

    fun coordinator(): Coordinator = coordinator

    class Coordinator {
        @JvmField
        val mutex = Mutex()

        /**
         * withLock releases the mutex even when the block throws. The mutex is not reentrant, so a
         * nested lock call suspends forever.
         */
        suspend fun lock(block: suspend () -> Any?): Any? = mutex.withLock { block() }
    }

    class Cache {
        @Volatile
        @JvmField
        var state: State? = null

        fun tryUpdate(state: State) {
            this.state = state
        }
    }

    companion object {
        @JvmStatic
        suspend fun readState(store: StoreImpl, locked: Boolean): State = State(store.source(locked))
    }
}

package datastore

import app.core.DataHolder
import coroutines.Resumable

// Runs under the coordinator's lock: the holder's migrations first, then the read they prepared.
class MigrationBlock(
    @JvmField val store: StoreImpl,
    @JvmField val holder: DataHolder,
    // Unused: each invoke runs in its caller's continuation.
    @JvmField val continuation: Resumable?
) : suspend () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(): Any? {
        for (migration in holder.slot3 as List<*>) {
            (migration as suspend () -> Unit)()
        }
        return StoreImpl.readState(store, true)
    }
}

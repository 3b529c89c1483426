/*
 * Holds five nullable collaborators; in the test, a kind-11 ConfigurableTask builds a new one on
 * every get().
 */
package scheduling

import backend.BackendLookup
import store.EventLog
import sync.SyncGuard
import work.WorkPlanner
import java.util.concurrent.Executor

class TaskScheduler(
    @JvmField val executor: Executor?,
    @JvmField val backendLookup: BackendLookup?,
    @JvmField val workPlanner: WorkPlanner?,
    @JvmField val eventLog: EventLog?,
    @JvmField val syncGuard: SyncGuard?
)

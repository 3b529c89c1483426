/*
 * Holds four non-null collaborators; in the test, every get() on a kind-20 DataHolder builds a new
 * one.
 */
package scheduler

import eventstore.EventStore
import synchronization.Guard
import java.util.concurrent.Executor

class TaskScheduler(
    @JvmField val executor: Executor,
    @JvmField val eventStore: EventStore,
    @JvmField val workScheduler: WorkScheduler,
    @JvmField val guard: Guard
)

package coroutines

import kotlin.coroutines.CoroutineContext

object JobKey {
    // The Job's context key, for ExecutionContext.getElement.
    @JvmField
    val INSTANCE: CoroutineContext.Key<Job> = kotlinx.coroutines.Job
}

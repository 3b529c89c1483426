package common

import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

object DirectExecutors {
    /** Runs each task on the calling thread. */
    @JvmStatic
    fun get(): Executor = MoreExecutors.directExecutor()
}

package futures

import com.google.common.base.Function
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

object FutureOps {
    /** The function runs on the executor once input completes; a failed input skips it. */
    @JvmStatic
    fun <I, O> chain(input: ListenableFuture<I>, function: Function<in I, out O>, executor: Executor): ListenableFuture<O> =
        Futures.transform(input, function, executor)
}

package futures

import com.google.common.util.concurrent.Futures as GuavaFutures
import com.google.common.util.concurrent.ListenableFuture

object Futures {
    /** A view whose cancel leaves the source running. */
    @JvmStatic
    fun <V> nonCancelling(future: ListenableFuture<V>): ListenableFuture<V> =
        GuavaFutures.nonCancellationPropagating(future)
}

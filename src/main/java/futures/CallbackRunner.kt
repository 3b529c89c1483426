package futures

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/** Kind 0: added as a listener of a done future, hands its result or failure to the callback. */
class CallbackRunner(
    @JvmField val kind: Int,
    private val future: Future<*>,
    private val callback: FutureCallback<Any?>
) : Runnable {
    override fun run() {
        val value = try {
            Futures.getDone(future)
        } catch (e: ExecutionException) {
            // The callback gets the failure itself, not guava's wrapper.
            return callback.onFailure(e.cause ?: e)
        } catch (e: RuntimeException) {
            // Cancellation arrives here.
            return callback.onFailure(e)
        }
        callback.onSuccess(value)
    }
}

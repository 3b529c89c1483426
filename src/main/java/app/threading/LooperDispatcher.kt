package app.threading

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Runs coroutines on the handler's looper. When immediate, code already on that looper runs in
 * place instead of being posted.
 */
class LooperDispatcher(@JvmField val handler: Handler, private val immediate: Boolean) : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext) = !immediate || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}

package handlers

import app.core.DataHolder
import callbacks.CompletionCallback
import channels.MessageChannel

// Kind 2 is registered on the scope's job by a kind-26 holder.
class CompletionHandler(
    @JvmField val kind: Int,
    @JvmField val onComplete: CompletionCallback,
    @JvmField val holder: DataHolder
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        onComplete.onComplete(cause)
        // With the scope gone nothing will consume, so later messages are refused.
        (holder.slot3 as MessageChannel).close(cause, false)
    }
}

package channels

import kotlinx.coroutines.channels.Channel

// Wraps a kotlinx Channel so results come back as the element or a ChannelFailure that
// callers can test with `is`; kotlinx's ChannelResult is a value class.
class MessageChannel(private val channel: Channel<Any?>) {
    fun trySend(element: Any?): Any? {
        val result = channel.trySend(element)
        return if (result.isSuccess) Unit else ChannelFailure(result.exceptionOrNull())
    }

    fun tryReceive(): Any? {
        val result = channel.tryReceive()
        return if (result.isSuccess) result.getOrNull() else ChannelFailure(result.exceptionOrNull())
    }

    suspend fun receive(): Any? = channel.receive()

    // True only for the call that closed it; cancel also drops what is buffered.
    fun close(cause: Throwable?, cancel: Boolean): Boolean {
        val closed = channel.close(cause)
        if (cancel) {
            channel.cancel()
        }
        return closed
    }
}

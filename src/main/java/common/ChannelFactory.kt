package common

import channels.MessageChannel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

object ChannelFactory {
    // defaults is the mask of arguments left at their default; a null argument already means that.
    @JvmStatic
    fun create(capacity: Int, overflow: BufferOverflow?, onUndelivered: ((Any?) -> Unit)?, defaults: Int): MessageChannel =
        MessageChannel(Channel(capacity, overflow ?: BufferOverflow.SUSPEND, onUndelivered))
}

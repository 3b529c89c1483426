package util

import channels.MessageChannel
import kotlinx.coroutines.channels.BufferOverflow

object ChannelFactory {
    // Same channel as common's; kept apart because the callers import it by this name.
    @JvmStatic
    fun create(capacity: Int, overflow: BufferOverflow?, onUndelivered: ((Any?) -> Unit)?, defaults: Int): MessageChannel =
        common.ChannelFactory.create(capacity, overflow, onUndelivered, defaults)
}

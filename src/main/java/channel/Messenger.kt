package channel

import calls.CallRecord
import java.nio.ByteBuffer
import tasks.TaskQueue

// Handed in by the library's caller: carries encoded messages between the two sides of a channel.
// A null handler unregisters the channel.
interface Messenger {
    fun send(channel: String, message: ByteBuffer, callback: ReplyHandler?)
    fun setHandler(channel: String, handler: CallRecord?)
    fun setHandlerOnQueue(channel: String, handler: CallRecord?, taskQueue: TaskQueue)
}

package channel

import app.core.DataHolder
import java.nio.ByteBuffer

/**
 * Kind 1 is the reply callback given to Messenger.send: it decodes the reply with the channel's
 * codec for the caller's result. A function type, so a messenger can pass any reply to a handler.
 */
class ReplyHandler(
    @JvmField val kind: Int,
    @JvmField val channel: DataHolder,
    @JvmField val callback: MethodResult
) : (ByteBuffer?) -> Unit {
    // No reply at all means nobody on the other side handles the method.
    override fun invoke(reply: ByteBuffer?) {
        if (reply == null) {
            callback.notImplemented()
        } else {
            (channel.slot3 as MethodCodec).decodeEnvelope(reply, callback)
        }
    }
}

package calls

import app.core.DataHolder
import channel.CallHandler
import channel.MethodCodec
import channel.MethodResult
import java.nio.ByteBuffer

/**
 * Kind 13 is one method call (name and arguments). Kind 14 is the handler a channel registers on
 * its messenger: it decodes incoming calls with the channel's codec and replies with the result.
 */
class CallRecord {
    @JvmField
    val kind: Int
    @JvmField
    var method: String? = null
    @JvmField
    var arguments: Any? = null
    private var channel: DataHolder? = null
    private var handler: CallHandler? = null

    // The flag takes no part in a call; only the name and arguments are carried.
    constructor(method: String, arguments: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.method = method
        this.arguments = arguments
    }

    constructor(kind: Int, channel: DataHolder, handler: CallHandler) {
        this.kind = kind
        this.channel = channel
        this.handler = handler
    }

    fun onMessage(message: ByteBuffer, reply: (ByteBuffer?) -> Unit) {
        val codec = channel!!.slot3 as MethodCodec
        handler!!.onMethodCall(codec.decodeMethodCall(message), object : MethodResult {
            override fun success(result: Any?) = reply(codec.encodeSuccessEnvelope(result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
            // A null reply tells the caller the method is not implemented.
            override fun notImplemented() = reply(null)
        })
    }
}

package channel

import calls.CallRecord
import java.nio.ByteBuffer

interface MethodCodec {
    fun encodeMethodCall(call: CallRecord): ByteBuffer
    fun decodeMethodCall(message: ByteBuffer): CallRecord
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer
    // Hands the decoded envelope to the result as success or error.
    fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult)
}

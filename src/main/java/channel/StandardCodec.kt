/*
 * Turns method calls and reply envelopes into tagged bytes and back. Writing goes through the
 * recursive put into an in-memory stream. Reading consumes the buffer from its current position,
 * so each read call moves it past exactly one complete value, nested values included.
 */
package channel

import calls.CallRecord
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * A tag byte before each value; sizes and numbers big-endian. A call is the list [name, args], a
 * success envelope [result] and an error envelope [code, message, details].
 */
class StandardCodec : MethodCodec {
    /**
     * The codec keeps no fields, so one shared instance can serve any number of channels.
     */
    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }

    override fun encodeMethodCall(call: CallRecord) = encode(listOf(call.method, call.arguments))

    override fun decodeMethodCall(message: ByteBuffer): CallRecord {
        val call = read(message) as List<*>
        // Kind 13 marks a decoded call. If the first element is not a String, the cast throws.
        return CallRecord(call[0] as String, call[1], 13, false)
    }

    override fun encodeSuccessEnvelope(result: Any?) = encode(listOf(result))

    override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        encode(listOf(errorCode, errorMessage, errorDetails))

    override fun decodeEnvelope(envelope: ByteBuffer, result: MethodResult) {
        val parts = read(envelope) as List<*>
        // Only a one-element list is a success, so [null] still succeeds with null. Any other
        // length is treated as an error and must carry three parts.
        if (parts.size == 1) {
            result.success(parts[0])
        } else {
            result.error(parts[0] as String, parts[1] as String?, parts[2])
        }
    }

    /**
     * Wrapping the finished array gives a buffer at position zero, ready to send.
     */
    private fun encode(value: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        put(DataOutputStream(bytes), value)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    private fun put(out: DataOutputStream, value: Any?) {
        when (value) {
            // Null and both booleans are matched by value before the type cases, so each gets a
            // tag and no payload.
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int -> out.run { write(3); writeInt(value) }
            is Long -> out.run { write(4); writeLong(value) }
            is Double -> out.run { write(5); writeDouble(value) }
            is String -> out.run { write(6); value.toByteArray().let { writeInt(it.size); write(it) } }
            is ByteArray -> out.run { write(7); writeInt(value.size); write(value) }
            is List<*> -> out.run { write(8); writeInt(value.size); value.forEach { put(this, it) } }
            is Map<*, *> -> out.run {
                // For example, {"a": 1} is written as tag 9 and size 1, then 6 with length 1 and
                // the one byte, then 3 and the four int bytes.
                write(9)
                writeInt(value.size)
                value.forEach { (k, v) -> put(this, k); put(this, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * ByteBuffer reads big-endian by default, which matches DataOutputStream. A truncated message
     * throws BufferUnderflowException.
     */
    private fun read(buffer: ByteBuffer): Any? = when (buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.getInt()
        4 -> buffer.getLong()
        5 -> buffer.getDouble()
        6 -> String(bytes(buffer))
        7 -> bytes(buffer)
        8 -> List(buffer.getInt()) { read(buffer) }
        // Kotlin evaluates arguments left to right, so the key is read before its value, as put
        // wrote them. For a duplicate key, the later entry wins.
        9 -> HashMap<Any?, Any?>().apply { repeat(buffer.getInt()) { put(read(buffer), read(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    /**
     * A negative length prefix makes the ByteArray constructor throw.
     */
    private fun bytes(buffer: ByteBuffer) = ByteArray(buffer.getInt()).also { buffer.get(it) }
}

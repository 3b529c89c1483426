package registry

import bytes.Bytes
import java.nio.ByteBuffer

/** Prefixes put before ciphertexts: a marker byte and the key id, big-endian. */
object OutputPrefix {
    @JvmField
    val EMPTY = Bytes(ByteArray(0))

    @JvmStatic
    fun legacyPrefix(id: Int) = prefix(0, id)

    @JvmStatic
    fun tinkPrefix(id: Int) = prefix(1, id)

    private fun prefix(marker: Byte, id: Int) = Bytes(ByteBuffer.allocate(5).put(marker).putInt(id).array())
}

package fonts

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A little-endian flat table at position: the int there is the distance back to its vtable of
 * shorts (vtable size, table size, then one offset per field). Serves for the list and each glyph.
 */
class MetadataList(@JvmField val buffer: ByteBuffer, @JvmField val position: Int) {
    // The buffer opens with the offset of the root table.
    constructor(buffer: ByteBuffer) : this(buffer.order(ByteOrder.LITTLE_ENDIAN), buffer.getInt(buffer.position()) + buffer.position())

    /** The field's offset within the table, 0 when the vtable does not reach it or holds 0. */
    fun fieldOffset(field: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (field < buffer.getShort(vtable)) buffer.getShort(vtable + field).toInt() else 0
    }
}

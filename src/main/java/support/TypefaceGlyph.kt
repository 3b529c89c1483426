package support

import app.core.DataHolder
import fonts.MetadataList

/** Glyph index of a kind-1 holder, whose slot1 is the metadata list. */
class TypefaceGlyph(@JvmField val holder: DataHolder, @JvmField val index: Int) {
    /** Element index of the list's table vector (field 6); elements are offsets to tables. */
    fun metadata(): MetadataList {
        val list = holder.slot1 as MetadataList
        val at = list.fieldOffset(6) + list.position
        val element = at + list.buffer.getInt(at) + 4 + index * 4
        return MetadataList(list.buffer, element + list.buffer.getInt(element))
    }

    /** Codepoint i of the glyph's codepoint vector (field 16). */
    fun codepointAt(i: Int): Int {
        val metadata = metadata()
        val at = metadata.fieldOffset(16) + metadata.position
        return metadata.buffer.getInt(at + metadata.buffer.getInt(at) + 4 + i * 4)
    }
}

package support

import android.util.SparseArray

/** Trie over codepoints; a node reached by a glyph's full sequence holds that glyph. */
class MetadataNode(capacity: Int) {
    private val children = SparseArray<MetadataNode>(capacity)
    @JvmField
    var glyph: TypefaceGlyph? = null

    fun get(codepoint: Int): MetadataNode? = children.get(codepoint)

    /** Adds the glyph under its codepoints start..end, inclusive. */
    fun put(glyph: TypefaceGlyph, start: Int, end: Int) {
        val codepoint = glyph.codepointAt(start)
        var node = children.get(codepoint)
        if (node == null) {
            node = MetadataNode(1)
            children.put(codepoint, node)
        }
        if (end > start) node.put(glyph, start + 1, end) else node.glyph = glyph
    }
}

package nodes

import android.graphics.Rect

/** The two outputs one edge feeds. */
class OutputPair(@JvmField val first: Out, @JvmField val second: Out) {
    class Out(
        @JvmField val format: Int,
        @JvmField val bounds: Rect,
        @JvmField val rotation: Int,
        @JvmField val mirrored: Boolean
    )
}

package pipeline

import android.util.Size
import camera.ImmediateSurface
import edges.Edge

/** A capture node's input: the surfaces its readers offer, and its request and error edges. */
class InputEdge(
    @JvmField val size: Size,
    @JvmField val inputFormat: Int,
    @JvmField val outputFormats: List<Int>,
    @JvmField val virtualCamera: Boolean,
    @JvmField val requestEdge: Edge,
    @JvmField val errorEdge: Edge
) {
    private var primary: ImmediateSurface? = null

    // Unset until the node wires it: the wiring compares it with null and release() checks it
    // itself, so it reads as a plain field would, with no null check of its own.
    var surface: ImmediateSurface
        get() = primary.unchecked()
        set(value) { primary = value }

    @JvmField
    var secondarySurface: ImmediateSurface? = null
    @JvmField
    var postviewSurface: ImmediateSurface? = null
}

@Suppress("UNCHECKED_CAST")
private fun <T> T?.unchecked(): T = this as T

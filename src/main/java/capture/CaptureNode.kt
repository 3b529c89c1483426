package capture

import camera.SafeCloseReader
import pipeline.InputEdge

/** Kind 5: the capture node, wired once to its input edge and readers. */
class CaptureNode(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField
    var inputEdge: InputEdge? = null
    @JvmField
    var primaryReader: SafeCloseReader? = null
    @JvmField
    var secondaryReader: SafeCloseReader? = null
}

package edges

import common.StateChecks
import output.OutputSurface
import spec.OutputSpec

/** An output stream: its spec, whether a camera transform applies to it, and its surface. */
class OutputEdge(
    @JvmField val spec: OutputSpec,
    @JvmField val hasTransform: Boolean,
    @JvmField val surface: OutputSurface
) {
    // Set by the first link, so a second one is refused.
    @JvmField
    var linked = false
    private var closed = false

    fun close() {
        closed = true
    }

    fun checkNotClosed() = StateChecks.check("Edge is already closed.", !closed)
}

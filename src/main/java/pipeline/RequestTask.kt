package pipeline

import capture.CaptureNode

/** Kind 0 is the error edge's consumer for its node. */
class RequestTask(@JvmField val kind: Int, @JvmField val node: CaptureNode)

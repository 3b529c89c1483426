package camera

import capture.CaptureNode

/** The request edge's consumer: kind 1 for a node fed by its own readers, kind 2 for a virtual camera. */
class ImageConsumer(@JvmField val node: CaptureNode, @JvmField val kind: Int)

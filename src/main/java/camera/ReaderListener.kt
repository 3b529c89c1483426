package camera

import android.media.ImageReader
import capture.CaptureNode

/** Kind 3 takes each new image of a node's source on the node's thread, as ImageListener does. */
class ReaderListener(@JvmField val kind: Int, @JvmField val node: CaptureNode) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        reader.acquireLatestImage()?.close()
    }
}

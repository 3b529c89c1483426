package camera

import android.media.ImageReader
import capture.CaptureNode

/**
 * Kind 1 is the node's listener that its readers feed. The node passes images on to nothing yet,
 * so each is taken and closed, which keeps the reader from running out of images.
 */
class ImageListener(@JvmField val kind: Int, @JvmField val node: CaptureNode) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        reader.acquireLatestImage()?.close()
    }
}

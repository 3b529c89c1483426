package camera

import camerabase.ImageSource

/** The node's handle on a source, closed once its surface is no longer in use. */
class SafeCloseReader(@JvmField val source: ImageSource) {
    fun close() = source.close()
}

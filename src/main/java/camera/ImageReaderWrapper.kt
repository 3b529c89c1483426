package camera

import adapters.ValueWrapper
import android.media.ImageReader
import camerabase.ImageSource
import util.ReaderFactory

/** An ImageSource over its own image reader, which stays reachable for attaching listeners. */
class ImageReaderWrapper private constructor(@JvmField val reader: ImageReader) :
    ImageSource by ValueWrapper(11, reader) {
    constructor(width: Int, height: Int, format: Int, maxImages: Int) :
        this(ReaderFactory.newInstance(width, height, format, maxImages))
}

package util

import android.media.ImageReader

object Readers {
    /** The reader's images go to the listener on the caller's looper. */
    @JvmStatic
    fun attach(listener: ImageReader.OnImageAvailableListener, reader: ImageReader) =
        reader.setOnImageAvailableListener(listener, null)
}

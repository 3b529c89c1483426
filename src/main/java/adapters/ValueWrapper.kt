package adapters

import android.media.ImageReader
import android.view.Surface
import camerabase.ImageSource
import java.util.concurrent.Executor

/** Kind 11 serves an image reader as an ImageSource; other kinds only hold their value. */
class ValueWrapper(@JvmField val kind: Int, @JvmField val value: Any?) : ImageSource {
    override fun getSurface(): Surface = (value as ImageReader).surface

    // A null handler keeps the reader's callbacks on the caller's looper; the executor then
    // decides where the listener runs.
    override fun setListener(listener: ImageReader.OnImageAvailableListener, executor: Executor) =
        (value as ImageReader).setOnImageAvailableListener({ executor.execute { listener.onImageAvailable(it) } }, null)

    override fun close() = (value as ImageReader).close()
}

package camerabase

import android.media.ImageReader
import android.view.Surface
import java.util.concurrent.Executor

/** What a capture node takes images from: a surface the camera draws into. */
interface ImageSource {
    fun getSurface(): Surface
    fun setListener(listener: ImageReader.OnImageAvailableListener, executor: Executor)
    fun close()
}

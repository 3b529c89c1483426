/*
 * A thin wrapper that creates an ImageReader with the given size, format and image limit.
 */
package util

import android.media.ImageReader

object ReaderFactory {
    @JvmStatic
    fun newInstance(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
        ImageReader.newInstance(width, height, format, maxImages)
}

package camerabase

import android.graphics.ImageFormat

/** A use case's capture options by key, as the caller set them. */
class CaptureConfig(@JvmField val options: Map<String, Any?>) {
    companion object {
        const val OPTION_BUFFER_FORMAT = "capture.bufferFormat"
        const val OPTION_READER_PROVIDER = "capture.readerProvider"
    }

    fun retrieveOption(option: String, default: Any?): Any? =
        if (options.containsKey(option)) options[option] else default

    /** The format images come in: the buffer format when set, else JPEG_R or RAW_SENSOR as asked, else JPEG. */
    fun getInputFormat(): Int {
        val input = retrieveOption(FormatConfig.OPTION_INPUT_FORMAT, null)
        return retrieveOption(OPTION_BUFFER_FORMAT, null) as Int?
            ?: if (input == ImageFormat.JPEG_R || input == ImageFormat.RAW_SENSOR) input as Int else ImageFormat.JPEG
    }
}

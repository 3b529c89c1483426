package camerabase

/** A use case's capture options by key, as the caller set them. */
class CaptureConfig(@JvmField val options: Map<String, Any?>) {
    companion object {
        const val OPTION_BUFFER_FORMAT = "capture.bufferFormat"
        const val OPTION_READER_PROVIDER = "capture.readerProvider"
    }

    fun retrieveOption(option: String, default: Any?): Any? =
        if (options.containsKey(option)) options[option] else default

    /** The format images come in: the buffer format when set, else 4101 or 32 as asked, else JPEG (256). */
    fun getInputFormat(): Int {
        val input = retrieveOption(FormatConfig.OPTION_INPUT_FORMAT, null)
        return retrieveOption(OPTION_BUFFER_FORMAT, null) as Int?
            ?: if (input == 4101 || input == 32) input as Int else 256
    }
}

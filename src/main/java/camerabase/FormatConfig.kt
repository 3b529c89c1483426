/*
 * Option keys for output and input formats; CaptureConfig.getInputFormat reads the input key.
 */
package camerabase

object FormatConfig {
    const val OPTION_OUTPUT_FORMAT = "format.output"
    const val OPTION_INPUT_FORMAT = "format.input"
}

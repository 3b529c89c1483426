package options

import camerabase.CaptureConfig

/** Kind 1 collects capture options for an unpacker. */
class OptionsBuilder(@JvmField val kind: Int) {
    @JvmField
    val options = HashMap<String, Any?>()

    fun build() = CaptureConfig(HashMap(options))
}

package coordination

import camerabase.CaptureConfig
import options.OptionsBuilder

/** Handed in by the caller: turns a use case's config into capture options. */
interface OptionUnpacker {
    fun unpack(config: CaptureConfig, builder: OptionsBuilder)
}

package camera

import android.hardware.camera2.CameraCharacteristics
import camerabase.Quirks
import java.util.concurrent.Executor

/** Where a capture pipeline's readers do their work, and the camera they read from. */
class ReaderContext(@JvmField val executor: Executor?, @JvmField val characteristics: CameraCharacteristics) {
    // No device quirk is known for a camera here, so every lookup finds none.
    @JvmField
    val quirks = Quirks(emptyList())
}

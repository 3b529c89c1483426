package spec

import android.graphics.Rect
import android.util.Size
import output.CameraHandle

/** A downstream output; handle is the camera whose transform applies, or null. */
data class OutputSpec(
    val size: Size,
    val bounds: Rect,
    val handle: CameraHandle?,
    val rotation: Int,
    val mirrored: Boolean
)

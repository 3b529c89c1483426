package threading

import android.os.Handler

/** The threads camera callbacks run on. */
class CameraThreads(@JvmField val handler: Handler)

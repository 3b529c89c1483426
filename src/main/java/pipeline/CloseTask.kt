package pipeline

import camera.SafeCloseReader

/** Closes a reader once its surface has terminated; kind 1 (postview) has no reader of its own. */
class CloseTask(@JvmField val reader: SafeCloseReader?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        reader?.close()
    }
}

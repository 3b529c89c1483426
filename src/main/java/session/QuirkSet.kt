package session

import pipe.CameraRecord

class QuirkSet(@JvmField val cameraRecords: Records) {
    /** The caller's records by camera id. */
    fun interface Records {
        fun lookup(cameraId: String): CameraRecord?
    }
}

package pipe

/** What the quirk records know of one camera. */
class CameraRecord(@JvmField val compatible: Boolean) {
    companion object {
        /** A camera without a record is not known to be compatible. */
        @JvmStatic
        fun isCompatible(record: CameraRecord?): Boolean = record?.compatible == true
    }
}

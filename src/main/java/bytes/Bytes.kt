package bytes

/** Immutable-by-convention byte array with value equality, so it can be part of a map key. */
class Bytes(@JvmField val data: ByteArray) {
    override fun equals(other: Any?) = other is Bytes && data.contentEquals(other.data)

    override fun hashCode() = data.contentHashCode()

    override fun toString() = data.joinToString("") { "%02x".format(it) }

    companion object {
        /** Copies, so later changes to the caller's array do not reach this value. */
        @JvmStatic
        fun copyFrom(data: ByteArray) = Bytes(data.copyOf())
    }
}

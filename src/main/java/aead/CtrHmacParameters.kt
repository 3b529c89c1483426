package aead

/** Sizes are in bytes. */
class CtrHmacParameters(val aesKeySize: Int, val hmacKeySize: Int, val variant: Variant) {
    /** Every variant but NO_PREFIX writes the key id into the output prefix. */
    fun hasIdRequirement() = variant != Variant.NO_PREFIX
}

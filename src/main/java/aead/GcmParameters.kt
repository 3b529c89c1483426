package aead

/** Sizes are in bytes. */
class GcmParameters(val keySize: Int, val ivSize: Int, val tagSize: Int, val variant: Variant)

package aead

/** Sizes are in bytes. */
class EaxParameters(val keySize: Int, val ivSize: Int, val tagSize: Int, val variant: Variant)

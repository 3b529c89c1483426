package mac

/** Sizes are in bytes. */
class HmacParameters(val keySize: Int, val tagSize: Int, val variant: MacVariant, val hashType: HashType)

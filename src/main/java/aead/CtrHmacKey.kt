package aead

import adapters.ValueWrapper
import bytes.Bytes

/** The key materials are wrappers holding Bytes. */
class CtrHmacKey(
    val parameters: CtrHmacParameters,
    val aesKey: ValueWrapper,
    val hmacKey: ValueWrapper,
    val outputPrefix: Bytes,
    val idRequirement: Int?
)

package aead

/** How the key id is put before a ciphertext: TINK 0x01 + id, CRUNCHY 0x00 + id, NO_PREFIX nothing. */
enum class Variant { TINK, CRUNCHY, NO_PREFIX }

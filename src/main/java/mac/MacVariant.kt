package mac

/** Output prefix of a MAC tag; LEGACY also appends a zero byte to the data before tagging. */
enum class MacVariant { TINK, CRUNCHY, LEGACY, NO_PREFIX }

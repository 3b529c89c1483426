/*
 * The five hash functions an HmacParameters may name.
 */
package mac

enum class HashType { SHA1, SHA224, SHA256, SHA384, SHA512 }

/*
 * Tests cover parameter builders for AES GCM and EAX, HMAC parameters, AES-CTR-HMAC keys, and a
 * builder for a key serialization registry, all reached through DataHolder. Setters check each
 * value as it is set, and build methods check that required values are present. Each failure is a
 * GeneralSecurityException with a fixed message. The registry test seeds an existing
 * SerializationRegistry, registers through the holder, and then checks the holder's four maps
 * against the source's.
 */
package app

import adapters.ValueWrapper
import aead.CtrHmacParameters
import aead.Variant
import app.core.DataHolder
import bytes.Bytes
import java.security.GeneralSecurityException
import mac.HashType
import mac.MacVariant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import registry.KeyParser
import registry.KeySerializer
import registry.ParametersParser
import registry.ParametersSerializer
import registry.KeySerialization
import registry.ParserIndex
import registry.SerializationRegistry

@RunWith(RobolectricTestRunner::class)
class CryptoTest {
    private val E = GeneralSecurityException::class.java

    @Test
    fun aeadParameters() {
        val h = DataHolder(18, false)
        // setDefaultTagSize gives a 16-byte tag for both GCM and EAX.
        h.setKeySize(32); h.setIvSize(16); h.setDefaultTagSize(); h.slot4 = Variant.TINK
        val g = h.buildGcmParameters()
        assertEquals(listOf(32, 16, 16, Variant.TINK), listOf(g.keySize, g.ivSize, g.tagSize, g.variant))
        val e = h.buildEaxParameters()
        assertEquals(listOf(32, 16, 16, Variant.TINK), listOf(e.keySize, e.ivSize, e.tagSize, e.variant))
        // The default IV size replaces the 16 set earlier and gives 12 for GCM.
        h.setDefaultIvSize()
        assertEquals(12, h.buildGcmParameters().ivSize)
    }

    @Test
    fun aeadErrors() {
        val h = DataHolder(18, false)
        // Key sizes other than 16, 24 or 32 are rejected, and so are IV sizes other than 12 or 16.
        assertEquals("Invalid key size 20; only 16-byte, 24-byte and 32-byte AES keys are supported",
            assertThrows(E) { h.setKeySize(20) }.message)
        assertEquals("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes",
            assertThrows(E) { h.setIvSize(8) }.message)
        // With nothing set, the build reports the missing key size first.
        assertEquals("Key size is not set", assertThrows(E) { h.buildGcmParameters() }.message)
        h.setKeySize(16); h.setIvSize(12); h.slot4 = Variant.NO_PREFIX
        // Key and IV are set here, so for EAX only the missing tag size is left to report.
        assertEquals("Tag size is not set", assertThrows(E) { h.buildEaxParameters() }.message)
    }

    @Test
    fun hmacParameters() {
        val p = DataHolder(16, 32, HashType.SHA256, MacVariant.TINK, 0).buildHmacParameters()
        assertEquals(listOf(16, 32, HashType.SHA256, MacVariant.TINK), listOf(p.keySize, p.tagSize, p.hashType, p.variant))
        // Each case breaks one bound. Key size 15 is below 16, and tag 9 is too short. Each of the
        // other tags is one byte longer than its hash output: SHA1 gives 20 bytes, SHA224 28,
        // SHA256 32, SHA384 48 and SHA512 64.
        for ((k, t, hash) in listOf(Triple(15, 16, HashType.SHA256), Triple(16, 9, HashType.SHA1),
                Triple(16, 21, HashType.SHA1), Triple(16, 29, HashType.SHA224), Triple(16, 33, HashType.SHA256),
                Triple(16, 49, HashType.SHA384), Triple(16, 65, HashType.SHA512))) {
            assertThrows(E) { DataHolder(k, t, hash, MacVariant.TINK, 0).buildHmacParameters() }
        }
    }

    @Test
    fun ctrHmacKeyPrefix() {
        val aes = ValueWrapper(0, Bytes.copyFrom(ByteArray(16)))
        val mac = ValueWrapper(0, Bytes.copyFrom(ByteArray(32)))
        // The id bytes 01 02 03 04 appear in this order after the variant byte of the prefix.
        val id = 0x01020304
        val none = DataHolder(CtrHmacParameters(16, 32, Variant.NO_PREFIX), aes, mac, null, 0).buildAesCtrHmacKey()
        // NO_PREFIX keys carry an empty output prefix.
        assertEquals(0, none.outputPrefix.data.size)
        // For CRUNCHY the prefix is byte 0 followed by the id, and for TINK it starts with 1
        // instead.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4),
            DataHolder(CtrHmacParameters(16, 32, Variant.CRUNCHY), aes, mac, id, 0).buildAesCtrHmacKey().outputPrefix.data)
        assertArrayEquals(byteArrayOf(1, 1, 2, 3, 4),
            DataHolder(CtrHmacParameters(16, 32, Variant.TINK), aes, mac, id, 0).buildAesCtrHmacKey().outputPrefix.data)
    }

    @Test
    fun ctrHmacKeyErrors() {
        val aes = ValueWrapper(0, Bytes.copyFrom(ByteArray(16)))
        val mac = ValueWrapper(0, Bytes.copyFrom(ByteArray(32)))
        val tink = CtrHmacParameters(16, 32, Variant.TINK)
        // Each case breaks one rule. The TINK parameters need an id. The 32-byte mac passed as the
        // AES key fails the 16-byte AES size, and the 16-byte aes passed as the HMAC key fails the
        // 32-byte HMAC size.
        for ((args, msg) in listOf(
            listOf(null, aes, mac, 1) to "Cannot build without parameters",
            listOf(tink, aes, null, 1) to "Cannot build without key material",
            listOf(tink, mac, mac, 1) to "AES key size mismatch",
            listOf(tink, aes, aes, 1) to "HMAC key size mismatch",
            listOf(tink, aes, mac, null) to "Cannot create key without ID requirement with parameters with ID requirement",
            listOf(CtrHmacParameters(16, 32, Variant.NO_PREFIX), aes, mac, 1) to
                "Cannot create key with ID requirement with parameters without ID requirement")) {
            assertEquals(msg, assertThrows(E) { DataHolder(args[0], args[1], args[2], args[3], 0).buildAesCtrHmacKey() }.message)
        }
    }

    @Test
    fun registryBuilder() {
        val id = Bytes.copyFrom(byteArrayOf(7))
        val kp = object : KeyParser { override val objectIdentifier = id }
        val ks = object : KeySerializer { override val keyClass: Class<*> = String::class.java }
        val source = SerializationRegistry(HashMap(), hashMapOf(ParserIndex(KeySerialization::class.java, id) to kp),
            HashMap(), HashMap())
        val h = DataHolder(source)
        // A different parser object under an index that already exists is rejected as non-equal.
        // Registering kp itself is accepted because it is the same parser.
        assertTrue(assertThrows(E) { h.registerKeyParser(object : KeyParser { override val objectIdentifier = id }) }
            .message!!.startsWith("Attempt to register non-equal parser for already existing object of type: KeySerialization"))
        h.registerKeyParser(kp)
        h.registerParametersParser(object : ParametersParser { override val objectIdentifier = id })
        // Registering the same serializer twice is allowed, but the later one with an equal
        // keyClass and a different object is rejected.
        h.registerKeySerializer(ks); h.registerKeySerializer(ks)
        h.registerParametersSerializer(object : ParametersSerializer { override val parametersClass: Class<*> = Int::class.java })
        // Each of the four slots ends up with exactly one entry.
        for (slot in listOf(h.slot1, h.slot2, h.slot3, h.slot4)) assertEquals(1, (slot as Map<*, *>).size)
        assertThrows(E) { h.registerKeySerializer(object : KeySerializer { override val keyClass: Class<*> = String::class.java }) }
        // The source registry still holds only its one seeded parser, so registering through the
        // holder leaves it unchanged.
        assertEquals(1, source.keyParsers.size + source.keySerializers.size + source.parametersParsers.size +
            source.parametersSerializers.size)
    }
}

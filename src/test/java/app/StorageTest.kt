/*
 * Tests cover an encrypted-preferences storage cipher and the callbacks that move stored values
 * between ciphers and preference files. Key-wrapping ciphers come from a PKCS12 key store that
 * holds a fixed AES key. Initialising in mode 1 (encrypt) or 2 (decrypt) decides which side of a
 * wrap or migration a callback performs. The migration tests drive DataHolder and ConfigurableTask
 * callbacks against a SecureStorage, then check which preferences, cipher, algorithm names and key
 * alias remain after each success or failure.
 */
package app

import android.content.SharedPreferences
import android.util.Base64
import app.core.DataHolder
import app.dispatch.ConfigurableTask
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.EncryptedPrefs
import registry.SharedToken
import results.CallResult
import securestorage.*
import storage.CompletionCallback
import java.security.KeyStore
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val pw = "pw".toCharArray()
    // A test key store stands in for the Android KeyStore.
    private val ks = KeyStore.getInstance("PKCS12").apply {
        // The 16-byte AES key is stored under alias "k", and migrationCallbacks checks later that
        // the alias is gone.
        load(null); setKeyEntry("k", SecretKeySpec(ByteArray(16) { it.toByte() }, "AES"), pw, null)
    }
    private val iv0 = ByteArray(12)
    // The key-wrapping cipher an app gets from the KeyStore; unwrapping needs the wrapping IV.
    private fun kc(mode: Int, iv: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, ks.getKey("k", pw), GCMParameterSpec(128, iv)) }
    /**
     * The marker "none" shows that no callback has run, which is different from a successful null
     * result.
     */
    private var got: Any? = "none"
    private val cb = object : ResultCallback {
        override fun onSuccess(result: Any?) { got = result }
        override fun onError(error: Exception) { got = error }
    }

    @Test
    fun cipherWrapsKeyAndRoundTrips() {
        val o = StorageOptions("d8", "p_", false)
        val k = SecretKeySpec(ByteArray(32) { 7 }, "AES")
        // In mode 1 the first holder creates a storage key and stores it wrapped in preferences
        // "d8".
        val w = Cipher.getInstance("AES/GCM/NoPadding").apply { init(1, k, GCMParameterSpec(128, iv0)) }
        val a = DataHolder(ctx, w, o)
        val p = ctx.getSharedPreferences("d8", 0)
        // The stored value decodes to 48 bytes: the 32-byte key plus GCM's 16-byte tag, which
        // comes from the 128-bit tag length.
        assertEquals(48, Base64.decode(p.all.values.single() as String, 0).size)
        // Switching the same key and IV to decrypt lets b unwrap the key that a stored, which is
        // why b can read a's output.
        w.init(2, k, GCMParameterSpec(128, iv0))
        val b = DataHolder(ctx, w, o)
        for (x in listOf("one", "second")) assertEquals(x, String(b.e(a.b(x.toByteArray()))))
        val c = a.b(byteArrayOf(1, 2))
        // Two bytes of plaintext become 30, and encrypting them again gives different bytes.
        assertEquals(30, c.size)
        assertFalse(c.contentEquals(a.b(byteArrayOf(1, 2))))
        // Changing one byte makes decryption fail authentication.
        c[20] = (c[20] + 1).toByte()
        assertThrows(AEADBadTagException::class.java) { b.e(c) }
        // c(ctx) removes the stored wrapped key.
        a.c(ctx)
        assertTrue(p.all.isEmpty())
        // After the clear, n stores a key of its own, so a's output fails to authenticate under n.
        w.init(1, k, GCMParameterSpec(128, ByteArray(12) { 1 }))
        val n = DataHolder(ctx, w, o)
        assertThrows(AEADBadTagException::class.java) { n.e(a.b(byteArrayOf(1))) }
    }

    @Test
    fun migrationCallbacks() {
        val s = SecureStorage(ctx, StorageOptions("d9", "p_", false), ks, "k")
        // old encrypts into preferences "d9o" and becomes the storage's cipher before the
        // migration runs.
        val old = DataHolder(ctx, kc(1, ByteArray(12) { 2 }), StorageOptions("d9o", "p_", false))
        s.storageCipher = old
        val bp = ctx.getSharedPreferences("d9b", 0)
        bp.edit().putString("p_a", "1").putString("p_b", "2").commit()
        val r = CallResult("K2", "S2")
        // The backup preferences hold the two prefixed values to migrate.
        val m = MigrationSession(s, r, s.preferences!!, bp, cb)
        // A value that cannot be re-encrypted: backup and old cipher stay.
        DataHolder(m, kc(1, iv0), hashMapOf("p_a" to 1), old).onSuccess(1)
        // The integer value cannot be re-encrypted, so the error reaches cb and nothing is
        // removed.
        assertTrue(got is ClassCastException)
        assertEquals(2, bp.all.size)
        assertSame(old, s.storageCipher)
        // With a decrypt cipher and the full backup, success does several things. It re-encrypts
        // each value under the storage's new cipher, clears the backup, stores "S2" as the storage
        // algorithm, deletes alias "k" and empties the old cipher's preferences.
        DataHolder(m, kc(2, iv0), HashMap(bp.all), old).onSuccess(1)
        assertNull(got)
        val p = s.preferences!!
        assertEquals("2", String(s.storageCipher!!.e(Base64.decode(p.getString("p_b", null), 0))))
        assertTrue(bp.all.isEmpty())
        assertEquals("S2", p.getString("StorageCipherAlgorithm", null))
        assertFalse(ks.containsAlias("k"))
        assertTrue(ctx.getSharedPreferences("d9o", 0).all.isEmpty())
        // A failure during migration reports that the second biometric step failed.
        DataHolder(m, null, HashMap<Any, Any>(), old).onError(Exception("x"))
        assertEquals("Migration cancelled: Second biometric authentication failed", (got as Exception).message)

        // Without resetOnError, a failure reports the algorithm-change string and leaves r
        // incomplete.
        DataHolder(s, r, cb, "A>B").onError(Exception("y"))
        assertEquals("Migration failed after algorithm change (A>B). Enable resetOnError=true or call deleteAll().",
            (got as Exception).message)
        assertFalse(r.completed)
        DataHolder(s, r, cb, "A>B").onSuccess(null)
        assertTrue(r.completed)
        val r2 = CallResult("K3", "S3")
        got = "none"
        // With resetOnError set, the failure is answered with a null success instead. r2
        // completes, the stored values are wiped, and "K3" is stored as the key cipher algorithm.
        DataHolder(SecureStorage(ctx, StorageOptions("d9", "p_", true), ks, "k"), r2, cb, "A>B").onError(Exception("z"))
        assertNull(got)
        assertTrue(r2.completed)
        assertEquals(null, p.getString("p_b", null))
        assertEquals("K3", p.getString("KeyCipherAlgorithm", null))
    }

    @Test
    fun stepCallbacks() {
        val s = SecureStorage(ctx, StorageOptions("t2", "p_", false), ks, "k")
        s.storageCipher = s.cipherFactory.create(ctx, kc(1, iv0))
        val old = object : EncryptedPrefs, SharedPreferences by ctx.getSharedPreferences("t2o", 0) {}
        val np = ctx.getSharedPreferences("t2n", 0)
        val tok = SharedToken()
        var n = 0
        val done = object : CompletionCallback {
            override fun onComplete(result: Any?) { n++ }
            override fun onResult(result: Any?) {}
            override fun onError(e: Exception?) {}
        }
        // A step that fails leaves the storage on its old preferences.
        ConfigurableTask(s, old, np, tok, done, 16).onError(null)
        assertSame(old, s.preferences)
        old.edit().putString("p_a", "1").commit()
        // A string value is re-encrypted into np, and the storage then switches to np, with the
        // token count at 0.
        ConfigurableTask(s, old, np, tok, done, 16).onResult(null)
        assertSame(np, s.preferences)
        assertEquals(0L, tok.count)
        assertEquals("1", String(s.storageCipher!!.e(Base64.decode(np.getString("p_a", null), 0))))
        // An integer value cannot be moved, so the storage falls back to the old preferences.
        old.edit().putInt("p_b", 2).commit()
        ConfigurableTask(s, old, np, tok, done, 16).onResult(null)
        assertSame(old, s.preferences)
        // done's onComplete runs once for each of the three steps, whether the step failed or
        // succeeded.
        assertEquals(3, n)

        val rc = object : results.ResultCallback {
            override fun success(result: Any?) { got = result }
            override fun failure(error: Exception) { got = error }
            override fun onResult(result: Any?) {}
            override fun onError(e: Exception?) {}
        }
        val k = kc(2, iv0)
        // Code 17 re-encrypts the given map into np and reports a null success.
        ConfigurableTask(s, k, hashMapOf("p_c" to "3"), np, rc, 17).onResult(1)
        assertNull(got)
        assertEquals("3", String(s.storageCipher!!.e(Base64.decode(np.getString("p_c", null), 0))))
        // A cipher that was never initialised makes the step report an IllegalStateException
        // through failure.
        ConfigurableTask(s, Cipher.getInstance("AES/GCM/NoPadding"), HashMap<Any, Any>(), np, rc, 17).onResult(1)
        assertTrue(got is IllegalStateException)
    }
}

package securestorage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.core.DataHolder
import com.it_nomads.fluttersecurestorage.ciphers.f_2
import prefs.EncryptedPrefs
import registry.SharedToken
import results.CallResult
import java.security.KeyStore
import javax.crypto.Cipher

/**
 * Values encrypted by storageCipher, Base64 in preferences. The wrapping key of the data key
 * stays in keys under alias (Android's KeyStore in an app, any KeyStore in a test).
 * storage.SecureStore names this same class.
 */
class SecureStorage(
    @JvmField val context: Context,
    @JvmField val options: StorageOptions,
    private val keys: KeyStore,
    private val alias: String
) {
    @JvmField
    var preferences: SharedPreferences? = context.getSharedPreferences(options.getSharedPreferencesName(), Context.MODE_PRIVATE)
    @JvmField
    var storageCipher: f_2? = null
    @JvmField
    val cipherFactory = CipherFactory()

    /**
     * The old file is emptied only after every entry is written to the new one.
     */
    fun migrate(source: EncryptedPrefs?, target: SharedPreferences?, cipher: f_2?) {
        encryptAll(HashMap(source!!.all), target, cipher)
        source.edit().clear().commit()
    }

    fun updateAlgorithmMarkers(result: CallResult) {
        preferences!!.edit().putString("KeyCipherAlgorithm", result.keyAlgorithm)
            .putString("StorageCipherAlgorithm", result.storageAlgorithm).commit()
    }

    /**
     * An empty store holds nothing in the old format, so it takes the new markers at once.
     */
    fun deleteAll(result: CallResult, callback: ResultCallback) {
        preferences!!.edit().clear().commit()
        updateAlgorithmMarkers(result)
        callback.onSuccess(null)
    }

    inner class CipherFactory {
        // keyCipher unwraps the stored data key, or wraps a new one when none is stored.
        fun createStorageCipher(context: Context, keyCipher: Cipher?): f_2 = DataHolder(context, keyCipher, options)

        fun create(context: Context, keyCipher: Cipher?): f_2 = createStorageCipher(context, keyCipher)

        fun hasKeyStoreKey(): Boolean = keys.containsAlias(alias)

        fun createKeyCipher(context: Context) = KeyCipher()
    }

    inner class KeyCipher {
        fun deleteKey() = keys.deleteEntry(alias)
    }

    companion object {
        /**
         * Nothing is written unless every value encrypts.
         */
        @JvmStatic
        fun encryptAll(values: Map<*, *>?, preferences: SharedPreferences?, cipher: f_2?) {
            val editor = preferences!!.edit()
            for ((key, value) in values!!) {
                editor.putString(key as String, Base64.encodeToString(cipher!!.b((value as String).toByteArray()), Base64.DEFAULT))
            }
            editor.commit()
        }

        @JvmStatic
        fun completeMigration(result: CallResult) {
            result.completed = true
        }

        // Lets whoever waits on the token go on.
        @JvmStatic
        fun finishMigration(token: SharedToken?) {
            token?.countDown()
        }
    }
}

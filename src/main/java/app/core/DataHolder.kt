/*
 * Serves many unrelated roles from one class: an integer kind plus four untyped slots, where each
 * constructor picks a kind and fills the slots, and each method casts the slots back to the types
 * its role needs. The roles include AEAD and MAC parameter builders fed by setter calls, an
 * AES-GCM cipher over a key kept wrapped in shared preferences, a copy of a serialization
 * registry, a Bundle persisted as JSON in preferences, a method-channel endpoint, a notification
 * built from a spec, a camera capture pipeline and its release, a once-only data-store
 * initialization under a mutex, and secure-storage migration callbacks. Methods that switch on
 * kind (setKeySize, setDefaultTagSize, onSuccess, onError, get) pick a branch by it; the rest
 * assume the slot layout of one constructor. A method called on an instance made by a different
 * constructor reads slots of the wrong type or null and typically fails at a cast or a null check.
 */
package app.core

import analytics.AnalyticsService
import analytics.Flags
import analytics.PreferenceStore
import analytics.Worker

import aead.CtrHmacKey
import aead.CtrHmacParameters
import aead.EaxParameters
import aead.GcmParameters
import aead.Variant

import adapters.ValueWrapper

import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.util.Size

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.core.graphics.drawable.IconCompat

import api29.Api29
import api31.Api31

import appcore.AppInstance

import arrays.ArraySet

import atomics.AtomicCell

import bytes.Bytes

import callbacks.CompletionCallback

import calls.CallRecord

import camera.ImageConsumer
import camera.ImageListener
import camera.ImageReaderWrapper
import camera.ImmediateSurface
import camera.LogSink
import camera.ReaderContext
import camera.ReaderListener
import camera.SafeCloseReader

import camerabase.CameraRepository
import camerabase.CaptureConfig
import camerabase.FormatConfig
import camerabase.ImageSource
import camerabase.Quirks
import camerabase.UseCaseConfig

import camerapipe.CameraEventsBlock

import capture.CaptureNode

import channel.CallHandler
import channel.MethodCodec
import channel.MethodResult
import channel.Messenger
import channel.ReplyHandler
import channel.StandardCodec

import channels.Overflow

import checks.Preconditions

import com.google.android.gms.internal.measurement.A0_2
import com.google.android.gms.internal.measurement.W1_2
import com.it_nomads.fluttersecurestorage.ciphers.f_2

import concurrency.EmptyExecutionContext
import concurrency.ExecutionContext

import coordination.CameraCoordinator
import coordination.OptionUnpacker
import coordination.UseCaseConfigFactory

import coroutines.CompletableSignal
import coroutines.Job
import coroutines.JobKey
import coroutines.Resumable
import coroutines.Scope

import datastore.MessageConsumer
import datastore.MigrationBlock
import datastore.State
import datastore.StoreImpl

import dbquery.QueryArgs

import edges.Edge

import eventstore.EventStore

import flow.CallbackFlow

import fonts.MetadataList

import functions.TriFunction

import futures.Futures

import handlers.CompletionHandler

import inject.Factory
import inject.InstanceFactory

import io.flutter.embedding.engine.FlutterJNI

import java.io.File
import java.io.Serializable
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.channels.Channel

import listutil.Lists

import locks.Mutex

import mac.HashType
import mac.HmacParameters
import mac.MacVariant

import notify.ActionApi28
import notify.ActionSpec
import notify.BuilderApi26
import notify.BuilderApi36
import notify.NotificationSpec

import operations.OperationResult

import options.OptionsBuilder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pipeline.CloseTask
import pipeline.Failures
import pipeline.InputEdge
import pipeline.RequestTask

import prefs.Backups

import provide.DelegateProvider
import provide.Provider

import registry.KeyParser
import registry.KeySerialization
import registry.KeySerializer
import registry.OutputPrefix
import registry.ParametersParser
import registry.ParametersSerialization
import registry.ParametersSerializer
import registry.ParserIndex
import registry.SerializationRegistry
import registry.SerializerIndex

import results.CallResult

import scheduler.TaskScheduler
import scheduler.WorkScheduler

import securestorage.MigrationSession
import securestorage.ResultCallback
import securestorage.SecureStorage
import securestorage.StorageOptions

import sessions.SessionService
import sessions.SessionSettings

import supply.ValueSource

import support.MetadataNode
import support.StreamSpecsCalculator
import support.TypefaceGlyph

import synchronization.Guard

import targets.IoConfig
import targets.TargetConfig

import tasks.TaskQueue

import threading.CameraThreads

import transport.EventTransport

import util.CameraExecutors
import util.ChannelFactory
import util.Checks
import util.ReaderFactory
import util.Readers
import util.Threads

import verify.Verify

/**
 * Implements five callback and factory interfaces at once; which of their methods make sense
 * depends on the constructor used, e.g. b, c and e need the kind 13 slots and get needs four value
 * sources in the slots.
 */
class DataHolder : OperationResult, f_2, Factory, Provider,
    ResultCallback {
    /**
     * Chooses the branch in setKeySize, setDefaultTagSize, onSuccess, onError and get. Each
     * specialized constructor sets its own value, for example 13 for the preference-backed GCM
     * cipher, 22 for the registry copy and 27 or 28 for the two migration callbacks.
     */
    @JvmField
    var kind: Int = 0
    /**
     * First slot; its type depends on the constructor, e.g. the key size for the parameter
     * builders, the preference file name for kind 13, the channel name for kind 9 and the
     * preference key for kind 11. Every method casts it to the type its role expects.
     */
    @JvmField
    var slot1: Any? = null
    /**
     * Second slot; holds, e.g., the IV or tag size for the builders, the data Cipher for kind 13,
     * the Messenger for kind 9, the default Bundle for kind 11 and the CompletableSignal for kind
     * 25.
     */
    @JvmField
    var slot2: Any? = null
    /**
     * Third slot; holds, e.g., the tag size or hash type for the builders, the SecureRandom for
     * kind 13, the cached Bundle for kind 11, the codec for kind 9 and the migration list for kind
     * 25. hasNetworkStatePermission also caches its result here.
     */
    @JvmField
    var slot3: Any? = null
    /**
     * Fourth slot; holds, e.g., the variant or the ID requirement for the builders, the AES key
     * spec for kind 13, the PreferenceStore for kind 11, the optional TaskQueue for kind 9 and the
     * StoreImpl for kind 25.
     */
    @JvmField
    var slot4: Any? = null

    companion object {
        /**
         * Shared instance, created by the first getInstance call and returned by every later one.
         */
        @JvmField
        var instance: DataHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): DataHolder {
            if (instance == null) {
                instance = DataHolder(0)
            }
            return instance!!
        }
    }

    /**
     * Sets only kind and leaves all four slots null, the empty starting state that the builder
     * setters (setKeySize, setIvSize, setDefaultTagSize and so on) fill in before
     * buildGcmParameters or buildEaxParameters is called.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Accepts only 12 or 16 and stores it in slot2, where buildGcmParameters and
     * buildEaxParameters read it as the IV size. Any other value, say 8, throws with the value in
     * the message and leaves slot2 unchanged.
     */
    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                    ivSize
                )
            )
        }
        slot2 = ivSize
    }

    /**
     * Stores an AES key size in slot1 for the builders; only 16, 24 or 32 bytes pass, in every
     * kind. A rejected value throws InvalidAlgorithmParameterException, a GeneralSecurityException
     * subtype, before slot1 is written, so an earlier accepted size stays in place.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        when (kind) {
            18 -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                slot1 = keySize
            }
            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                slot1 = keySize
            }
        }
    }

    /**
     * Registers the incoming-call handler for the channel name in slot1 on the Messenger in slot2,
     * so it needs an instance from the kind 9 constructors. A null handler passes null to the
     * messenger in place of a wrapper; a non-null one is wrapped in a CallRecord that also keeps
     * this holder. When slot4 holds a TaskQueue the handler is bound to that queue, otherwise the
     * plain setHandler path is taken.
     */
    fun setMethodCallHandler(handler: CallHandler?) {
        val name = slot1 as String
        val messenger = slot2 as Messenger
        val taskQueue = slot4 as TaskQueue?
        if (taskQueue != null) {
            // The same CallRecord wrapper is built in both paths; only the registration call
            // differs.
            messenger.setHandlerOnQueue(name, if (handler != null) CallRecord(14, this, handler) else null, taskQueue)
            return
        }
        messenger.setHandler(name, if (handler != null) CallRecord(14, this, handler) else null)
    }

    /**
     * Sets the tag size in slot3 to 16 bytes, whatever the kind, for the GCM and EAX builders.
     */
    fun setDefaultTagSize() {
        when (kind) {
            18 -> slot3 = 16
            else -> slot3 = 16
        }
    }

    /**
     * Returns a copy of the persisted Bundle stored under key slot1 in the preferences of the
     * PreferenceStore in slot4. The first call parses the JSON string and caches the result in
     * slot3; later calls, and calls after writeBundle, reuse slot3 without reading preferences.
     * When nothing is stored or the string is not a JSON array, the default Bundle from slot2
     * becomes the cache.
     */
    fun readBundle(): Bundle {
        if (slot3 as Bundle? == null) {
            val store = slot4 as PreferenceStore
            val preferences = store.getPreferences()
            val service = store.service as AnalyticsService
            // A missing key yields null here, so parsing is skipped and the default Bundle is used
            // below.
            val serialized = preferences.getString(slot1 as String, null)
            if (serialized != null) {
                try {
                    val bundle = Bundle()
                    // For example [{"n":"count","t":"l","v":"5"}] gives a Bundle with count = 5L.
                    // Entries are parsed one by one so a bad entry drops only itself.
                    val array = JSONArray(serialized)
                    // Each entry holds the name ("n"), the type tag ("t") and the value ("v")
                    for (i in 0 until array.length()) {
                        try {
                            val item = array.getJSONObject(i)
                            val name = item.getString("n")
                            val type = item.getString("t")
                            // The type tag chooses the Bundle setter: s for String, d for Double,
                            // l for Long, ia and la for int and long arrays. Numbers are kept as
                            // strings, so a bad number throws NumberFormatException and is caught
                            // below.
                            when (type) {
                                "s" -> bundle.putString(name, item.getString("v"))
                                "d" -> bundle.putDouble(name, item.getString("v").toDouble())
                                "l" -> bundle.putLong(name, item.getString("v").toLong())
                                "ia" -> {
                                    // Array entries are restored only when the ARRAY_VALUES flag
                                    // is on; with the flag off they are skipped without a log
                                    // line.
                                    W1_2.a()
                                    if (service.config.isEnabled(null, Flags.ARRAY_VALUES)) {
                                        val values = JSONArray(item.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (j in 0 until length) {
                                            // optInt yields 0 for an element that is not a number,
                                            // so such an element becomes 0 instead of dropping the
                                            // entry.
                                            ints[j] = values.optInt(j)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    W1_2.a()
                                    if (service.config.isEnabled(null, Flags.ARRAY_VALUES)) {
                                        val values = JSONArray(item.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (j in 0 until length) {
                                            longs[j] = values.optLong(j)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> {
                                    // An unknown tag is logged with its value and the entry is
                                    // left out; the remaining entries still load.
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.errorLog.logWithValue(type, "Unrecognized persisted bundle type. Type")
                                }
                            }
                        } catch (e: JSONException) {
                            // A malformed entry or an unparsable number drops only that entry.
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.errorLog.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.errorLog.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    // Cached even when some entries were dropped, so the partial Bundle is what
                    // later reads see.
                    slot3 = bundle
                } catch (e: JSONException) {
                    // The whole string was not a JSON array; slot3 stays null and the default
                    // below takes over.
                    val logger = service.logger
                    AnalyticsService.checkInitialized(logger)
                    logger.errorLog.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // Falls back to the default Bundle from slot2; with the kind 11 constructor that is an
            // empty Bundle.
            if (slot3 as Bundle? == null) {
                slot3 = slot2 as Bundle
            }
        }
        val bundle = slot3 as Bundle?
        Preconditions.checkNotNull(bundle)
        // Returns a shallow copy so puts and removes by the caller do not reach the cache in
        // slot3.
        return Bundle(bundle)
    }

    /**
     * Persists a copy of the given Bundle as a JSON array under key slot1 and makes that copy the
     * cache read by readBundle. A null or empty Bundle removes the key. Strings, Longs and Doubles
     * are written, int and long arrays only when ARRAY_VALUES is on; any other type, such as an
     * Integer or Boolean, is logged and skipped. The editor uses apply, so the write reaches
     * storage asynchronously.
     */
    fun writeBundle(bundle: Bundle?) {
        // Copying first means later changes to the caller's Bundle do not reach the cache stored
        // in slot3 at the end.
        val values: Bundle = if (bundle == null) Bundle() else Bundle(bundle)
        val store = slot4 as PreferenceStore
        val preferences = store.getPreferences()
        val service = store.service as AnalyticsService
        val editor = preferences.edit()
        val size = values.size()
        val key = slot1 as String
        // An empty Bundle leaves no key at all, so a new holder reading this key falls back to its
        // default Bundle.
        if (size == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in values.keySet()) {
                val value = values.get(name)
                if (value != null) {
                    try {
                        val item = JSONObject()
                        // The name is put first; a skipped value below continues before array.put,
                        // so its half-built item is discarded.
                        item.put("n", name)
                        W1_2.a()
                        // The flag is read per value at write time; a reader with the flag off
                        // later skips array entries written while it was on.
                        val arraysEnabled = service.config.isEnabled(null, Flags.ARRAY_VALUES)
                        val logger = service.logger
                        if (arraysEnabled) {
                            if (value is String) {
                                item.put("v", value.toString())
                                item.put("t", "s")
                            } else if (value is Long) {
                                item.put("v", value.toString())
                                item.put("t", "l")
                            } else if (value is IntArray) {
                                // Arrays.toString gives text like [1, 2, 3], which readBundle
                                // parses back with JSONArray.
                                item.put("v", Arrays.toString(value))
                                item.put("t", "ia")
                            } else if (value is LongArray) {
                                item.put("v", Arrays.toString(value))
                                item.put("t", "la")
                            } else {
                                // Double is checked last; for example an Integer value of 5 fails
                                // here and is skipped, since only Long is accepted for whole
                                // numbers.
                                if (value !is Double) {
                                    AnalyticsService.checkInitialized(logger)
                                    logger.errorLog.logWithValue(
                                        value.javaClass,
                                        "Cannot serialize bundle value to SharedPreferences. Type"
                                    )
                                    continue
                                }
                                item.put("v", value.toString())
                                item.put("t", "d")
                            }
                        } else {
                            // With the flag off, only String, Long and Double pass; an IntArray or
                            // LongArray falls to the log-and-skip branch.
                            item.put("v", value.toString())
                            if (value is String) {
                                item.put("t", "s")
                            } else if (value is Long) {
                                item.put("t", "l")
                            } else {
                                if (value !is Double) {
                                    AnalyticsService.checkInitialized(logger)
                                    logger.errorLog.logWithValue(
                                        value.javaClass,
                                        "Cannot serialize bundle value to SharedPreferences. Type"
                                    )
                                    continue
                                }
                                item.put("t", "d")
                            }
                        }
                        array.put(item)
                    } catch (e: JSONException) {
                        val logger = service.logger
                        AnalyticsService.checkInitialized(logger)
                        logger.errorLog.logWithValue(e, "Cannot serialize bundle value to SharedPreferences")
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        editor.apply()
        // The cache is replaced even though apply may not have reached storage yet, so readBundle
        // on this instance sees the new values at once.
        slot3 = values
    }

    /**
     * Completion callback whose work depends on kind. Kind 27 builds a new storage cipher from the
     * Cipher in slot1, re-encrypts the backup map in slot2, deletes the backup, updates algorithm
     * markers, removes the old key and installs the new cipher on the storage; any exception in
     * these steps goes to the session callback's onError. Any other kind, as built by the kind 28
     * constructor, completes the migration on the CallResult in slot2 and reports success to the
     * callback in slot3.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            27 -> {
                Verify.requirePresent(result)
                val backup = slot2 as HashMap<*, *>
                val session = slot4 as MigrationSession
                try {
                    Log.d("FlutterSecureStorage", "Step 4/8: Initializing current biometric cipher...")
                    val storage = session.storage
                    val callResult = session.result
                    // The new cipher comes from the Cipher in slot1 and the storage context; it is
                    // installed on the storage only at the end, after every earlier step
                    // succeeded.
                    val cipher = storage.cipherFactory.createStorageCipher(storage.context, slot1 as Cipher?)
                    val preferences = session.preferences
                    if (backup.isEmpty()) {
                        Log.i("FlutterSecureStorage", "Step 5/8: No data to encrypt, skipping...")
                    } else {
                        Log.d(
                            "FlutterSecureStorage",
                            "Step 5/8: Encrypting all data with current biometric cipher..."
                        )
                        // Encryption happens before the backup is deleted, so if encryptAll
                        // throws, the catch below runs while the backup still exists.
                        SecureStorage.encryptAll(backup, preferences, cipher)
                    }
                    Log.d("FlutterSecureStorage", "Step 6/8: Deleting backup after successful re-encryption...")
                    val backupPreferences = session.backupPreferences
                    val options = storage.options
                    val context = storage.context
                    // Removes the backup only after re-encryption; the key prefix from the storage
                    // options is passed along.
                    Backups.delete(preferences, backupPreferences, callResult, options.keyPrefix)
                    Log.d("FlutterSecureStorage", "Step 7/8: Updating algorithm markers to current...")
                    storage.updateAlgorithmMarkers(callResult)
                    Log.d(
                        "FlutterSecureStorage",
                        "Step 8/8: Deleting old biometric AES key from Android KeyStore..."
                    )
                    // The old key is removed only when the factory reports one; a failure here is
                    // logged as a warning and the migration still completes.
                    if (storage.cipherFactory.hasKeyStoreKey()) {
                        try {
                            storage.cipherFactory.createKeyCipher(context).deleteKey()
                            (slot3 as f_2).c(context)
                            Log.d("FlutterSecureStorage", "Old key deleted from KeyStore")
                        } catch (e: Exception) {
                            Log.w("FlutterSecureStorage", "Failed to delete old key from KeyStore (may not exist)", e)
                        }
                    }
                    // Set last, so on any earlier failure the storage keeps its previous cipher.
                    storage.storageCipher = cipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric\u2192Biometric migration WITH BACKUP completed! Data now uses new biometric cipher."
                    )
                    Log.i(
                        "FlutterSecureStorage",
                        "Migrated " + backup.size + " data items with new biometric algorithm."
                    )
                    // Success is reported with null; the migrated count above is only logged.
                    session.callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e)
                    session.callback.onError(e)
                }
            }
            else -> {
                Log.i("FlutterSecureStorage", "Data migration completed successfully!")
                // Marks the migration complete on the CallResult before telling the waiting
                // callback.
                val callResult = slot2 as CallResult
                SecureStorage.completeMigration(callResult)
                (slot3 as ResultCallback).onSuccess(null)
            }
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Encrypts with AES-GCM under the key spec in slot4, using the Cipher in slot2 and the
     * SecureRandom in slot3 set by the kind 13 constructor. Each call draws a new random 12-byte
     * IV, as GCM needs a nonce that is not repeated under one key, and uses a 128-bit tag. The
     * result is the IV followed by ciphertext and tag, e.g. a 5-byte input gives 12 + 5 + 16 = 33
     * bytes. Calls on one instance must not overlap, since the single Cipher is re-initialized
     * each time.
     */
    override fun b(input: ByteArray): ByteArray {
        val iv = ByteArray(12)
        (slot3 as SecureRandom).nextBytes(iv)
        val spec = GCMParameterSpec(128, iv)
        val cipher = slot2 as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, slot4 as SecretKeySpec, spec)
        val encrypted = cipher.doFinal(input)
        // 12 extra bytes make room for the IV in front of the ciphertext-plus-tag.
        val output = ByteArray(encrypted.size + 12)
        System.arraycopy(iv, 0, output, 0, 12)
        System.arraycopy(encrypted, 0, output, 12, encrypted.size)
        return output
    }

    /**
     * Removes the wrapped AES key entry from the preference file named in slot1, the same entry
     * the kind 13 constructor reads. A later kind 13 construction then finds no entry and
     * generates a new random key, so data written under the old key cannot be decrypted by it.
     * apply makes the removal asynchronous.
     */
    override fun c(context: Context) {
        context.getSharedPreferences(slot1 as String, Context.MODE_PRIVATE).edit()
            .remove("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK").apply()
    }

    /**
     * Result callback that stores the value in slot2, replacing any earlier one.
     */
    override fun success(result: Serializable?) {
        slot2 = result
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Reverses b: the first 12 bytes are the IV and the rest is ciphertext with its 16-byte tag,
     * decrypted with the same key spec and Cipher. For a 33-byte input, 21 bytes go to doFinal and
     * 5 plaintext bytes come back. A changed byte or wrong key makes doFinal fail tag verification
     * with AEADBadTagException, a BadPaddingException subtype; input shorter than 12 bytes fails
     * in the first arraycopy.
     */
    override fun e(input: ByteArray): ByteArray {
        val iv = ByteArray(12)
        System.arraycopy(input, 0, iv, 0, 12)
        val length = input.size - 12
        val encrypted = ByteArray(length)
        System.arraycopy(input, 12, encrypted, 0, length)
        val spec = GCMParameterSpec(128, iv)
        val cipher = slot2 as Cipher
        cipher.init(Cipher.DECRYPT_MODE, slot4 as SecretKeySpec, spec)
        return cipher.doFinal(encrypted)
    }

    /**
     * Error callback that records a fixed sqlite_error code in slot1, the message in slot3 and the
     * details map in slot4; slot2 is left as it was.
     */
    override fun error(message: String?, details: HashMap<*, *>?) {
        slot1 = "sqlite_error"
        slot3 = message
        slot4 = details
    }

    /**
     * Builds accessibility text from the slots: text in slot1, a list of attribute ranges in
     * slot2, a language tag in slot3 and a URL in slot4. Returns null when there is no text. Each
     * attribute adds a span over its own range, then the URL and the language each add one span
     * over the whole text.
     */
    fun buildStyledText(): SpannableString? {
        if (slot1 as String? == null) {
            return null
        }
        val spannableText = SpannableString(slot1 as String)
        val attributes = slot2 as ArrayList<io.flutter.view.o_2>?
        if (attributes != null) {
            for (attribute in attributes) {
                // The attribute type is taken by enum ordinal: 0 adds a verbatim TtsSpan, 1 a
                // LocaleSpan for the tag stored in the attribute, and any other ordinal is
                // ignored.
                val ordinal = attribute.c.ordinal
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        continue
                    }
                    val locale = Locale.forLanguageTag((attribute as io.flutter.view.m_2).d)
                    // Spans cover [a, b) of the text; e.g. a = 2, b = 5 marks characters 2 to 4.
                    spannableText.setSpan(LocaleSpan(locale), attribute.a, attribute.b, 0)
                    continue
                }
                spannableText.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>(
                        TtsSpan.TYPE_VERBATIM
                    ).build(),
                    attribute.a,
                    attribute.b,
                    0 /* flags */
                )
            }
        }
        val url = slot4 as String?
        if (url != null && !url.isEmpty()) {
            spannableText.setSpan(URLSpan(url), 0, (slot1 as String).length, 0)
        }
        val language = slot3 as String?
        if (language != null && !language.isEmpty()) {
            val locale = Locale.forLanguageTag(language)
            spannableText.setSpan(LocaleSpan(locale), 0, (slot1 as String).length, 0)
        }
        return spannableText
    }

    /**
     * Factory method; builds a new object on every call and caches nothing. Kind 20 builds a
     * TaskScheduler from the executor, event store, work scheduler and guard supplied by the four
     * slot sources; any other kind builds a SessionService from an app instance, transport,
     * execution context and settings.
     */
    override fun get(): Any {
        return when (kind) {
            20 -> {
                val executor = (slot1 as ValueSource).get() as Executor
                val eventStore = (slot2 as ValueSource).get() as EventStore
                val workScheduler = (slot3 as A0_2).get() as WorkScheduler
                val guard = (slot4 as ValueSource).get() as Guard
                TaskScheduler(executor, eventStore, workScheduler, guard)
            }
            else -> {
                val app = (slot1 as InstanceFactory).instance as AppInstance
                val transport = (slot2 as DelegateProvider).get() as EventTransport
                val context = (slot3 as InstanceFactory).instance as ExecutionContext
                val settings = (slot4 as DelegateProvider).get() as SessionSettings
                SessionService(app, transport, context, settings)
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesCtrHmacKey(): CtrHmacKey {
        val parameters = slot1 as CtrHmacParameters?
        if (parameters == null) {
            throw GeneralSecurityException("Cannot build without parameters")
        }
        val aesKey = slot2 as ValueWrapper?
        if (aesKey != null) {
            val hmacKey = slot3 as ValueWrapper?
            if (hmacKey != null) {
                // Lengths are in bytes; e.g. parameters for a 16-byte AES key reject 32 bytes of
                // key material.
                val aesLength = (aesKey.value as Bytes).data.size
                if (parameters.aesKeySize != aesLength) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                val hmacLength = (hmacKey.value as Bytes).data.size
                if (parameters.hmacKeySize != hmacLength) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                // These two checks tie the ID to the parameters in both directions: an ID with
                // ID-free parameters is rejected as well as a missing one.
                if (parameters.hasIdRequirement() && slot4 as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && slot4 as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes
                if (variant == Variant.NO_PREFIX) {
                    prefix = OutputPrefix.EMPTY
                } else if (variant == Variant.CRUNCHY) {
                    prefix = OutputPrefix.legacyPrefix(slot4 as Int)
                } else {
                    if (variant != Variant.TINK) {
                        throw IllegalStateException(
                            "Unknown AesCtrHmacAeadParameters.Variant: " + parameters.variant
                        )
                    }
                    prefix = OutputPrefix.tinkPrefix(slot4 as Int)
                }
                return CtrHmacKey(
                    parameters,
                    aesKey,
                    hmacKey,
                    prefix,
                    slot4 as Int?
                )
            }
        }
        // Reached when either key-material slot is null.
        throw GeneralSecurityException("Cannot build without key material")
    }

    @Throws(GeneralSecurityException::class)
    fun buildGcmParameters(): GcmParameters {
        val keySize = slot1 as Int?
        if (keySize == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if (slot2 as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (slot4 as Variant? == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if (slot3 as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return GcmParameters(keySize, slot2 as Int, slot3 as Int, slot4 as Variant)
    }

    @Throws(GeneralSecurityException::class)
    fun buildEaxParameters(): EaxParameters {
        val keySize = slot1 as Int?
        if (keySize == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if (slot4 as Variant? == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if (slot2 as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (slot3 as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return EaxParameters(keySize, slot2 as Int, slot3 as Int, slot4 as Variant)
    }

    @Throws(GeneralSecurityException::class)
    fun buildHmacParameters(): HmacParameters {
        val keySize = slot1 as Int?
        if (keySize == null) {
            throw GeneralSecurityException("key size is not set")
        }
        if (slot2 as Int? == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (slot3 as HashType? == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (slot4 as MacVariant? == null) {
            throw GeneralSecurityException("variant is not set")
        }
        // A short key throws InvalidAlgorithmParameterException, a GeneralSecurityException
        // subtype, so callers catching the base type see both.
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size in bytes %d; must be at least 16 bytes",
                    keySize
                )
            )
        }
        val tagSize = slot2 as Int
        val hashType = slot3 as HashType
        if (tagSize < 10) {
            throw GeneralSecurityException(
                String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize)
            )
        }
        if (hashType == HashType.SHA1) {
            if (tagSize > 20) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize)
                )
            }
        } else if (hashType == HashType.SHA224) {
            if (tagSize > 28) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize)
                )
            }
        } else if (hashType == HashType.SHA256) {
            if (tagSize > 32) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize)
                )
            }
        } else if (hashType == HashType.SHA384) {
            if (tagSize > 48) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize)
                )
            }
        } else {
            // Any hash type outside the five listed is rejected here.
            if (hashType != HashType.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize)
                )
            }
        }
        return HmacParameters(keySize, tagSize, slot4 as MacVariant, hashType)
    }

    /**
     * Tears down the surfaces that the kind 4 constructor set up on the CaptureNode in slot2; it
     * must run on the main thread. Each surface is closed first, and a CloseTask holding its
     * reader runs on the main thread only once that surface's termination future completes, not at
     * once. The postview surface is closed when present, and the secondary surface only when the
     * edge has more than one output format.
     */
    fun release() {
        Threads.checkMainThread()
        val node = slot2 as CaptureNode
        val edge = node.inputEdge as InputEdge?
        Objects.requireNonNull(edge)
        val primaryReader = node.primaryReader as SafeCloseReader?
        Objects.requireNonNull(primaryReader)
        val secondaryReader = node.secondaryReader as SafeCloseReader?
        val surface = edge!!.surface
        Objects.requireNonNull(surface)
        surface.close()
        Futures.nonCancelling(surface.terminationFuture)
            .addListener(CloseTask(primaryReader, 0), CameraExecutors.mainThread())
        val postviewSurface = edge.postviewSurface
        if (postviewSurface != null) {
            postviewSurface.close()
            Futures.nonCancelling(postviewSurface.terminationFuture)
                .addListener(CloseTask(null, 1), CameraExecutors.mainThread())
        }
        // With a single output format there is no secondary surface to close.
        if (edge.outputFormats.size > 1) {
            val secondarySurface = edge.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                Futures.nonCancelling(secondarySurface.terminationFuture)
                    .addListener(CloseTask(secondaryReader, 2), CameraExecutors.mainThread())
            }
        }
    }

    /**
     * Loads the initial store state into the in-memory cache. With a non-empty migration list the
     * read runs inside a MigrationBlock under the store coordinator's lock; with none or null it
     * reads the state directly. runIfNeeded guards it with a mutex and a completion signal.
     */
    suspend fun performInit() {
        val migrations = slot3 as List<*>?
        val store = slot4 as StoreImpl
        val state: State
        if (migrations != null && !migrations.isEmpty()) {
            state = store.coordinator().lock(MigrationBlock(store, this, null)) as State
        } else {
            state = StoreImpl.readState(store, false) as State
        }
        store.inMemoryCache.tryUpdate(state)
    }

    /**
     * Failure callback, the counterpart of onSuccess. Kind 27 wraps the error in a cancellation
     * exception for the session callback. Other kinds either delete all data and complete the
     * migration when resetOnError is set, or report a failure naming the algorithm change in
     * slot1; with slot1 null the message reads "(null)".
     */
    override fun onError(error: Exception) {
        when (kind) {
            27 -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", error)
                (slot4 as MigrationSession).callback
                    .onError(Exception("Migration cancelled: Second biometric authentication failed", error))
            }
            else -> {
                Log.e("FlutterSecureStorage", "Data migration failed: " + error.message, error)
                val storage = slot4 as SecureStorage
                val resetOnError = storage.options.resetOnError
                val callback = slot3 as ResultCallback
                if (resetOnError) {
                    Log.w("FlutterSecureStorage", "resetOnError is enabled. Deleting all data as fallback...")
                    val callResult = slot2 as CallResult
                    // With resetOnError, the callback is handed to deleteAll instead of receiving
                    // onError, and the migration is marked complete afterward.
                    storage.deleteAll(callResult, callback)
                    SecureStorage.completeMigration(callResult)
                } else {
                    Log.e(
                        "FlutterSecureStorage",
                        "Set resetOnError=true to automatically delete data after migration failure."
                    )
                    val message = "Migration failed after algorithm change (" + (slot1 as String?) +
                        "). Enable resetOnError=true or call deleteAll()."
                    callback.onError(Exception(message, error))
                }
            }
        }
    }

    /**
     * Returns a path in the app's private lib directory; System.mapLibraryName turns flutter into
     * libflutter.so on Android, and getDir prefixes the folder name with app_. The file is neither
     * created nor checked for existence.
     */
    fun getLibraryFile(context: Context): File {
        val name = System.mapLibraryName("flutter")
        return File(context.getDir("lib", Context.MODE_PRIVATE), name)
    }

    /**
     * The permission result is checked once and cached in slot3, so a later change in the grant is
     * not seen.
     */
    fun hasNetworkStatePermission(context: Context): Boolean {
        if (slot3 as Boolean? == null) {
            slot3 = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        // Logged on every call while the permission is missing and debug logging is on for the
        // tag, not only on the first check.
        if (!(slot3 as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return slot3 as Boolean
    }

    /**
     * Checks WAKE_LOCK once and caches the answer in slot2; a later grant or revocation is not
     * seen by this instance. It uses slot2 while the network-state check uses slot3, so one
     * instance can cache both.
     */
    fun hasWakeLockPermission(context: Context): Boolean {
        if (slot2 as Boolean? == null) {
            slot2 = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }
        if (!(slot2 as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return slot2 as Boolean
    }

    /**
     * Sends a method call on the channel: the call is encoded by the codec in slot3 and sent under
     * the name in slot1 through the Messenger in slot2. With a null callback no reply handler is
     * passed, so any reply is not delivered to a caller.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?) {
        val call = CallRecord(method, arguments, 13, false)
        val buffer = (slot3 as MethodCodec).encodeMethodCall(call)
        val reply = if (callback == null) null else ReplyHandler(1, this, callback)
        (slot2 as Messenger).send(slot1 as String, buffer, reply)
    }

    fun log(format: String, vararg args: Any?) {
        // Locale.US keeps numbers in the message the same on every device locale, e.g. 1.5 is
        // never written as 1,5.
        val message = String.format(Locale.US, format, *args)
        // The formatted text goes on only when slot4 holds a LogSink; otherwise the message is
        // built and dropped.
        if (slot4 as LogSink? != null) {
            FlutterJNI.a(message)
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: KeyParser) {
        val index = ParserIndex(KeySerialization::class.java, parser.objectIdentifier)
        val parsers = slot2 as HashMap<Any, Any>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as KeyParser
            if (!existing.equals(parser) || !parser.equals(existing)) {
                val message = "Attempt to register non-equal parser for already existing object of type: $index"
                throw GeneralSecurityException(message)
            }
            return
        }
        parsers[index] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: KeySerializer) {
        val index = SerializerIndex(serializer.keyClass, KeySerialization::class.java)
        val serializers = slot1 as HashMap<Any, Any>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as KeySerializer
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $index"
                )
            }
            return
        }
        serializers[index] = serializer
    }

    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: ParametersParser) {
        val index = ParserIndex(ParametersSerialization::class.java, parser.objectIdentifier)
        val parsers = slot4 as HashMap<Any, Any>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as ParametersParser
            if (!existing.equals(parser) || !parser.equals(existing)) {
                val message = "Attempt to register non-equal parser for already existing object of type: $index"
                throw GeneralSecurityException(message)
            }
            return
        }
        parsers[index] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: ParametersSerializer) {
        val index = SerializerIndex(serializer.parametersClass, ParametersSerialization::class.java)
        val serializers = slot3 as HashMap<Any, Any>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as ParametersSerializer
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $index"
                )
            }
            return
        }
        serializers[index] = serializer
    }

    /**
     * Runs performInit once for the kind 25 store holder. The first check skips the lock when the
     * signal in slot2 is already complete. If performInit throws, the finally still unlocks and
     * the signal stays incomplete, so the next caller tries again.
     */
    suspend fun runIfNeeded() {
        if ((slot2 as CompletableSignal).isCompleted()) {
            return
        }
        val mutex = slot1 as Mutex
        mutex.lock()
        try {
            // Checked again under the lock so that only one caller runs the initialization
            if (!(slot2 as CompletableSignal).isCompleted()) {
                performInit()
                (slot2 as CompletableSignal).complete(Unit)
            }
        } finally {
            mutex.unlock(null)
        }
    }

    /**
     * Sets the IV size in slot2 to 12 bytes without the check in setIvSize.
     */
    fun setDefaultIvSize() {
        slot2 = 12
    }

    /**
     * General constructor: stores the four values in order in slot1 to slot4 under the given kind,
     * for roles without a dedicated constructor.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        slot1 = first
        slot2 = second
        slot3 = third
        slot4 = fourth
    }

    /**
     * Kind 11, the preference-backed Bundle used by readBundle and writeBundle. The key must not
     * be empty; slot2 starts as an empty Bundle, the default when nothing is persisted, and slot3,
     * the cache, starts null so the first read loads from preferences.
     */
    constructor(store: PreferenceStore, key: String) {
        kind = 11
        slot4 = store
        Preconditions.checkNotEmpty(key)
        slot1 = key
        slot2 = Bundle()
    }

    /**
     * Kind 26: keeps the scope and message consumer, creates a channel with capacity Int.MAX_VALUE
     * in slot3 and an AtomicCell in slot4. When the scope's context has a Job, a completion
     * handler holding the callback and this holder is registered on it; without a Job nothing is
     * registered.
     */
    constructor(scope: Scope, onComplete: CompletionCallback, consumer: MessageConsumer) {
        kind = 26
        slot1 = scope
        slot2 = consumer
        slot3 = ChannelFactory.create(Int.MAX_VALUE, null, null, 6)
        slot4 = AtomicCell(18)
        val job = scope.context().getElement(JobKey.INSTANCE) as Job?
        if (job != null) {
            job.invokeOnCompletion(CompletionHandler(2, onComplete, this))
        }
    }

    @Throws(
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Kind 13: prepares the AES-GCM cipher used by b and e. The AES key is kept in the preference
     * file named by the options, wrapped by keyCipher and Base64-encoded; an existing entry is
     * unwrapped, otherwise a new key is generated, wrapped and stored. slot1 keeps the file name
     * for c, slot3 the SecureRandom, slot4 the key spec and slot2 a separate GCM cipher for data.
     */
    constructor(context: Context, cipher: Cipher?, options: StorageOptions) {
        kind = 13
        val preferencesName = options.getSharedPreferencesName()
        slot1 = preferencesName
        val random = SecureRandom()
        slot3 = random
        var keyCipher = cipher
        if (keyCipher == null) {
            // Without a supplied cipher, a new AES/GCM/NoPadding instance is taken for key
            // wrapping.
            keyCipher = Cipher.getInstance("AES/GCM/NoPadding")
        }
        val sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        val storedKey = sharedPreferences.getString(
            "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
            null
        )
        val spec: SecretKeySpec
        if (storedKey != null) {
            // An existing entry is Base64-decoded and unwrapped, with the same flag that
            // encodeToString uses below.
            val key = keyCipher.doFinal(Base64.decode(storedKey, Base64.DEFAULT))
            spec = SecretKeySpec(key, "AES")
        } else {
            // 32 random bytes make an AES-256 key.
            val key = ByteArray(32)
            random.nextBytes(key)
            spec = SecretKeySpec(key, "AES")
            // Only the wrapped form is written to preferences.
            val wrappedKey = keyCipher.doFinal(key)
            val editor = sharedPreferences.edit()
            editor.putString(
                "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                Base64.encodeToString(wrappedKey, Base64.DEFAULT)
            )
            // apply writes asynchronously; the key is already in spec for this instance.
            editor.apply()
        }
        slot4 = spec
        // A second Cipher instance, separate from the one used for wrapping, which b and e
        // re-initialize on each call.
        slot2 = Cipher.getInstance("AES/GCM/NoPadding")
    }

    /**
     * Kind 9 channel with the standard codec and no task queue.
     */
    constructor(messenger: Messenger, name: String) : this(messenger, name, StandardCodec.INSTANCE, null)

    /**
     * Kind 22: copies each of the registry's four maps into its own HashMap so the register
     * methods add to this holder only. Slot order: key serializers, key parsers, parameters
     * serializers, parameters parsers.
     */
    constructor(registry: SerializationRegistry) {
        kind = 22
        slot1 = HashMap<Any?, Any?>(registry.keySerializers)
        slot2 = HashMap<Any?, Any?>(registry.keyParsers)
        slot3 = HashMap<Any?, Any?>(registry.parametersSerializers)
        slot4 = HashMap<Any?, Any?>(registry.parametersParsers)
    }

    /**
     * Kind 12: turns a NotificationSpec into a platform Notification.Builder in slot2. slot1 keeps
     * the context, slot3 the spec and slot4 an extras Bundle that collects the spec extras and car
     * extensions. Fields come from the spec's legacy Notification; actions, people, invisible
     * actions and version-specific features are then added, with branches for API 26, 28, 29, 31
     * and 36.
     */
    constructor(spec: NotificationSpec) {
        kind = 12
        slot4 = Bundle()
        slot3 = spec
        val context = spec.context
        slot1 = context
        // From API 26 the builder is made with the spec's channel id through BuilderApi26; below
        // that the channel-less constructor is used.
        if (Build.VERSION.SDK_INT >= 26) {
            slot2 = BuilderApi26.createBuilder(context, spec.channelId)
        } else {
            slot2 = Notification.Builder(context)
        }
        // Copies time, icon, content view, ticker, vibration, lights, defaults and the ongoing,
        // only-alert-once, auto-cancel and high-priority flag bits from the legacy Notification;
        // e.g. flags containing FLAG_AUTO_CANCEL give setAutoCancel(true).
        val notification = spec.notification
        (slot2 as Notification.Builder).setWhen(notification.`when`).setSmallIcon(
            notification.icon, notification.iconLevel
        ).setContent(notification.contentView).setTicker(notification.tickerText, null /* remoteViews */).setVibrate(
            notification.vibrate
        ).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing(
            notification.flags and Notification.FLAG_ONGOING_EVENT != 0
        ).setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0).setAutoCancel(
            notification.flags and Notification.FLAG_AUTO_CANCEL != 0
        ).setDefaults(notification.defaults).setContentTitle(spec.contentTitle).setContentText(spec.contentText)
            .setContentInfo(
                null /* info */
            ).setContentIntent(spec.contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(
                null, notification.flags and Notification.FLAG_HIGH_PRIORITY != 0
            ).setNumber(spec.number).setProgress(0, 0, false /* indeterminate */)
        val builder = slot2 as Notification.Builder
        val largeIcon = spec.largeIcon
        // The large icon is converted with the context only when the spec has one.
        builder.setLargeIcon(if (largeIcon == null) null else largeIcon.f(context))
        builder.setSubText(null /* subtext */)
            .setUsesChronometer(false /* useChronometer */).setPriority(spec.priority)
        for (action in spec.actions as ArrayList<ActionSpec>) {
            // An action without an icon but with a non-zero resource id gets an IconCompat made
            // from that id, stored back on the action so later passes reuse it.
            if (action.icon == null) {
                val iconRes = action.iconRes
                if (iconRes != 0) {
                    action.icon = IconCompat.b(iconRes)
                }
            }
            val iconCompat = action.icon
            val icon: Icon? = if (iconCompat != null) iconCompat.f(null) else null
            val actionBuilder = Notification.Action.Builder(icon, action.title, action.actionIntent)
            val savedExtras = action.extras
            // Copies the action's extras so the support keys added below do not change the
            // action's own Bundle.
            val extras = if (savedExtras != null) Bundle(savedExtras) else Bundle()
            val allowGeneratedReplies = action.allowGeneratedReplies
            extras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
            val sdk = Build.VERSION.SDK_INT
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies)
            extras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE)
            // Each call runs only on the API level that has the matching builder method; lower
            // levels keep just the extras keys.
            if (sdk >= 28) ActionApi28.applySemanticAction(actionBuilder)
            if (sdk >= 29) Api29.applyContextual(actionBuilder)
            if (sdk >= 31) Api31.applyAuthRequired(actionBuilder)
            extras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
            actionBuilder.addExtras(extras)
            builder.addAction(actionBuilder.build())
        }
        val specExtras = spec.extras
        // slot4 collects a copy of the spec extras; the builder itself gets spec.extras further
        // down.
        if (specExtras != null) {
            (slot4 as Bundle).putAll(specExtras)
        }
        builder.setShowWhen(spec.showWhen)
        builder.setLocalOnly(spec.localOnly)
        builder.setGroup(null /* groupKey */)
        builder.setSortKey(null /* sortKey */)
        builder.setGroupSummary(false /* isSummary */)
        builder.setCategory(null /* category */)
        builder.setColor(spec.color)
        builder.setVisibility(spec.visibility)
        builder.setPublicVersion(null)
        builder.setSound(notification.sound, notification.audioAttributes)
        val sdk = Build.VERSION.SDK_INT
        var people: ArrayList<*>? = spec.people
        val persons = spec.persons
        if (sdk < 28) {
            var legacyPeople: ArrayList<Any?>? = null
            if (persons != null) {
                legacyPeople = ArrayList(persons.size)
                val iterator = persons.iterator()
                if (iterator.hasNext()) {
                    throw Failures.unexpectedElement(iterator)
                }
            }
            if (legacyPeople != null) {
                if (people == null) {
                    people = legacyPeople
                } else {
                    // The merge keeps one copy of each entry, persons-derived ones added before
                    // the spec's people.
                    val combinedPeople = ArraySet<Any?>(people.size + legacyPeople.size)
                    combinedPeople.addAll(legacyPeople)
                    combinedPeople.addAll(people)
                    people = ArrayList(combinedPeople)
                }
            }
        }
        // Each person string is added as is; a null or empty list adds none.
        if (people != null && !people.isEmpty()) {
            for (person in people as ArrayList<String>) {
                builder.addPerson(person)
            }
        }
        val invisibleActions = spec.invisibleActions
        // Invisible actions are not added to the builder; they go into an android.car.EXTENSIONS
        // Bundle as numbered entries, both in spec.extras and, as a copy, in slot4.
        if (invisibleActions.size > 0) {
            if (spec.extras == null) {
                spec.extras = Bundle()
            }
            // Reuses an existing car extensions Bundle so its other keys are kept.
            var extras: Bundle? = spec.extras!!.getBundle("android.car.EXTENSIONS")
            if (extras == null) {
                extras = Bundle()
            }
            // The copy is taken before invisible_actions is added; both receive the same actions
            // Bundle below, but slot4 gets its own extensions object.
            val extensionsCopy = Bundle(extras)
            val actionsBundle = Bundle()
            for (i in 0 until invisibleActions.size) {
                // Entries are keyed "0", "1" and so on by position in the list.
                val key = Integer.toString(i)
                val action = invisibleActions[i] as ActionSpec
                val actionBundle = Bundle()
                if (action.icon == null) {
                    val iconRes = action.iconRes
                    if (iconRes != 0) {
                        action.icon = IconCompat.b(iconRes)
                    }
                }
                val iconCompat = action.icon
                // With no icon on the action the stored value is 0.
                actionBundle.putInt("icon", if (iconCompat != null) iconCompat.c() else 0)
                actionBundle.putCharSequence("title", action.title)
                actionBundle.putParcelable("actionIntent", action.actionIntent)
                val savedExtras = action.extras
                val actionExtras = if (savedExtras != null) Bundle(savedExtras) else Bundle()
                actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                actionBundle.putBundle("extras", actionExtras)
                actionBundle.putParcelableArray("remoteInputs", null)
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface)
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE)
                actionsBundle.putBundle(key, actionBundle)
            }
            extras.putBundle("invisible_actions", actionsBundle)
            extensionsCopy.putBundle("invisible_actions", actionsBundle)
            if (spec.extras == null) {
                spec.extras = Bundle()
            }
            spec.extras!!.putBundle("android.car.EXTENSIONS", extras)
            (slot4 as Bundle).putBundle("android.car.EXTENSIONS", extensionsCopy)
        }
        // The builder receives spec.extras, which now also holds the car extensions when invisible
        // actions exist.
        builder.setExtras(spec.extras)
        builder.setRemoteInputHistory(null as Array<CharSequence>?)
        if (sdk >= 26) {
            BuilderApi26.applyBadgeIcon(builder)
            BuilderApi26.applySettingsText(builder)
            BuilderApi26.applyShortcutId(builder)
            BuilderApi26.applyTimeout(builder)
            BuilderApi26.applyGroupAlert(builder)
            if (!TextUtils.isEmpty(spec.channelId)) {
                // With a channel on API 26 and later, sound, defaults, lights and vibration are
                // cleared on the builder, since on those versions these settings come from the
                // notification channel.
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        if (sdk >= 28) {
            val iterator = persons!!.iterator()
            if (iterator.hasNext()) {
                throw Failures.unexpectedElement(iterator)
            }
        }
        // API 29 adds the spec's allowSystemActions setting and bubble handling.
        if (sdk >= 29) {
            Api29.applySystemActions(builder, spec.allowSystemActions)
            Api29.applyBubble(builder)
        }
        if (sdk >= 36) {
            BuilderApi36.configure(builder)
        }
    }

    /**
     * Kind 3: holds the camera repository, coordinator, use-case config factory and stream specs
     * calculator in slots 1 to 4.
     */
    constructor(
        repository: CameraRepository,
        coordinator: CameraCoordinator,
        configFactory: UseCaseConfigFactory,
        calculator: StreamSpecsCalculator
    ) {
        kind = 3
        slot1 = repository
        slot2 = coordinator
        slot3 = configFactory
        slot4 = calculator
    }

    /**
     * Kind 1: indexes the glyphs of a metadata list for a typeface. slot2 gets two chars per
     * glyph, room for a surrogate pair, and each glyph's code point is written at index 2i; slot3
     * is a MetadataNode that receives each glyph. Vectors are found by table position plus field
     * offset, then a relative int pointing to a vector whose first int is its length.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        kind = 1
        slot4 = typeface
        slot1 = metadataList
        slot3 = MetadataNode(1024)
        val listOffset = metadataList.fieldOffset(6)
        val listLength: Int
        // A zero field offset means the vector is absent, so the length is 0 and no glyphs are
        // read.
        if (listOffset != 0) {
            val vectorStart = listOffset + metadataList.position
            // The int at vectorStart is relative to vectorStart itself; e.g. 40 stored at 100 puts
            // the vector at 140, whose first int is its element count.
            val vectorPosition = (metadataList.buffer as ByteBuffer).getInt(vectorStart) + vectorStart
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            listLength = 0
        }
        slot2 = CharArray(listLength * 2)
        val countOffset = metadataList.fieldOffset(6)
        val glyphCount: Int
        if (countOffset != 0) {
            val vectorStart = countOffset + metadataList.position
            val vectorPosition = (metadataList.buffer as ByteBuffer).getInt(vectorStart) + vectorStart
            glyphCount = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            glyphCount = 0
        }
        for (i in 0 until glyphCount) {
            val glyph = TypefaceGlyph(this, i)
            val metadata = glyph.metadata()
            val idOffset = metadata.fieldOffset(4)
            val codepoint = if (idOffset != 0) (metadata.buffer as ByteBuffer).getInt(idOffset + metadata.position) else 0
            // Character.toChars writes one char for a BMP code point and two for a supplementary
            // one, e.g. U+1F600 fills 2i and 2i+1; a BMP code point leaves 2i+1 as the zero char.
            Character.toChars(codepoint, slot2 as CharArray, i * 2)
            val lengthMetadata = glyph.metadata()
            val lengthOffset = lengthMetadata.fieldOffset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val vectorStart = lengthOffset + lengthMetadata.position
                val vectorPosition = (lengthMetadata.buffer as ByteBuffer).getInt(vectorStart) + vectorStart
                codepointsLength = (lengthMetadata.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                codepointsLength = 0
            }
            // Each glyph must list at least one code point, or construction fails.
            Checks.checkArgument("invalid metadata codepoint length", codepointsLength > 0)
            val endMetadata = glyph.metadata()
            val endOffset = endMetadata.fieldOffset(16)
            val endLength: Int
            if (endOffset != 0) {
                val vectorStart = endOffset + endMetadata.position
                val vectorPosition = (endMetadata.buffer as ByteBuffer).getInt(vectorStart) + vectorStart
                endLength = (endMetadata.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                endLength = 0
            }
            // The glyph goes to put with start 0 and end one less than its code point count; e.g.
            // 3 code points give end = 2.
            val end = endLength - 1
            (slot3 as MetadataNode).put(glyph, 0, end)
        }
    }

    /**
     * Kind 9: the channel endpoint used by setMethodCallHandler and invokeMethod. A null TaskQueue
     * makes setMethodCallHandler use the messenger's plain handler registration.
     */
    constructor(messenger: Messenger, name: String, codec: MethodCodec, taskQueue: TaskQueue?) {
        kind = 9
        slot2 = messenger
        slot1 = name
        slot3 = codec
        slot4 = taskQueue
    }

    /**
     * Kind 4: builds a capture pipeline for the given size on the main thread. It unpacks the
     * config options, picks the output formats, creates an InputEdge with request and error edges,
     * and opens image readers whose surfaces go onto the edge and whose listeners run on the main
     * thread. slot1 holds the config, slot2 the CaptureNode, slot3 the ReaderContext and slot4 the
     * edge; release closes the surfaces and readers set up here.
     */
    constructor(
        config: CaptureConfig,
        size: Size,
        characteristics: CameraCharacteristics,
        virtualCamera: Boolean
    ) {
        kind = 4
        Threads.checkMainThread()
        slot1 = config
        val unpacker = config.retrieveOption(UseCaseConfig.OPTION_UNPACKER, null) as OptionUnpacker?
        if (unpacker == null) {
            val fallbackName = config.toString()
            val message = "Implementation is missing option unpacker for " +
                (config.retrieveOption(TargetConfig.OPTION_TARGET_NAME, fallbackName) as String?)
            throw IllegalStateException(message)
        }
        val optionsBuilder = OptionsBuilder(1)
        unpacker.unpack(config, optionsBuilder)
        optionsBuilder.build()
        val node = CaptureNode(5, false)
        slot2 = node
        val defaultExecutor = CameraExecutors.io()
        // The IO executor option falls back to the shared camera IO executor.
        val executor = config.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, defaultExecutor) as Executor?
        Objects.requireNonNull(executor)
        val readerContext = ReaderContext(executor, characteristics)
        slot3 = readerContext
        val formats = ArrayList<Int>()
        // When the output-format option is non-zero, two formats are set up, RAW_SENSOR and JPEG.
        // Otherwise a single format is used: the buffer format if set, else the input format when
        // it is JPEG_R or RAW_SENSOR, else JPEG.
        if ((config.retrieveOption(FormatConfig.OPTION_OUTPUT_FORMAT, 0) as Int) != 0) {
            formats.add(ImageFormat.RAW_SENSOR)
            formats.add(ImageFormat.JPEG)
        } else {
            val bufferFormat = config.retrieveOption(CaptureConfig.OPTION_BUFFER_FORMAT, null) as Int?
            val format: Int
            if (bufferFormat != null) {
                format = bufferFormat
            } else {
                val inputFormat = config.retrieveOption(FormatConfig.OPTION_INPUT_FORMAT, null) as Int?
                format = if (inputFormat != null && inputFormat == ImageFormat.JPEG_R) ImageFormat.JPEG_R
                else if (inputFormat != null && inputFormat == ImageFormat.RAW_SENSOR) ImageFormat.RAW_SENSOR else ImageFormat.JPEG
            }
            formats.add(format)
        }
        // Input format used for every surface created below and, with one format, for the primary
        // reader.
        val inputFormat = config.getInputFormat()
        if (config.retrieveOption(CaptureConfig.OPTION_READER_PROVIDER, null) != null) {
            throw ClassCastException()
        }
        val requestEdge = Edge()
        val errorEdge = Edge()
        val edge = InputEdge(size, inputFormat, formats, virtualCamera, requestEdge, errorEdge)
        slot4 = edge
        // The node must be fresh: a node that already has an edge or a primary reader is rejected.
        Checks.checkState(
            "CaptureNode does not support recreation yet.",
            node.inputEdge as InputEdge? == null && node.primaryReader as SafeCloseReader? == null
        )
        node.inputEdge = edge
        val listener = ImageListener(1, node)
        val hasSecondary = formats.size > 1
        val source: ImageSource
        val secondaryReader: ImageReaderWrapper?
        val consumer: ImageConsumer
        // A virtual camera uses a reader from ReaderFactory wrapped as the image source and an
        // ImageConsumer built with 2 instead of 1, with no secondary reader.
        if (!virtualCamera) {
            val primaryReader: ImageReaderWrapper
            if (hasSecondary) {
                // With two formats, the primary reader uses JPEG and the secondary RAW_SENSOR, and
                // both feed the same listener. Every reader holds at most 4 images.
                primaryReader = ImageReaderWrapper(size.width, size.height, ImageFormat.JPEG, 4)
                source = primaryReader
                Readers.attach(listener, primaryReader.reader)
                secondaryReader = ImageReaderWrapper(size.width, size.height, ImageFormat.RAW_SENSOR, 4)
                Readers.attach(listener, secondaryReader.reader)
            } else {
                // With one format the primary reader uses the config's input format, not the
                // chosen output format.
                primaryReader = ImageReaderWrapper(size.width, size.height, inputFormat, 4)
                source = primaryReader
                Readers.attach(listener, primaryReader.reader)
                secondaryReader = null
            }
            consumer = ImageConsumer(node, 1)
        } else {
            val reader = ReaderFactory.newInstance(size.width, size.height, inputFormat, 4)
            source = ValueWrapper(11, reader)
            consumer = ImageConsumer(node, 2)
            secondaryReader = null
        }
        val surface = source.getSurface()
        Objects.requireNonNull(surface)
        // Each surface may be set only once per edge.
        Checks.checkState("The surface is already set.", edge.surface == null)
        edge.surface = ImmediateSurface(surface, size, inputFormat)
        // The primary reader is wrapped in SafeCloseReader, which release later hands to its
        // CloseTask.
        node.primaryReader = SafeCloseReader(source)
        // Reader callbacks are delivered on the main thread, the same thread release must run on.
        source.setListener(ReaderListener(3, node), CameraExecutors.mainThread())
        if (hasSecondary && secondaryReader != null) {
            val secondarySurface = secondaryReader.getSurface()
            Checks.checkState("The secondary surface is already set.", edge.secondarySurface == null)
            edge.secondarySurface = ImmediateSurface(secondarySurface, size, inputFormat)
            node.secondaryReader = SafeCloseReader(secondaryReader)
            secondaryReader.setListener(ReaderListener(3, node), CameraExecutors.mainThread())
        }
        // Requests arriving at the edge go to the image consumer, and errors to a RequestTask on
        // the node.
        requestEdge.consumer = consumer
        errorEdge.consumer = RequestTask(0, node)
        val quirk = (readerContext.quirks as Quirks)
            .get(IncorrectJpegMetadataQuirk::class.java) as IncorrectJpegMetadataQuirk?
    }

    /**
     * Builds a holder from a kind alone. Kind 14 gets an empty HashSet and two Workers; kind 22
     * gets four empty maps for the register methods; any other kind, including the kind 0
     * singleton, gets null slots and an empty ArrayDeque in slot4.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> {
                val systemLoader = Worker(26)
                val installer = Worker(25)
                slot1 = HashSet<Any?>()
                slot2 = systemLoader
                slot3 = installer
            }
            22 -> {
                slot1 = HashMap<Any?, Any?>()
                slot2 = HashMap<Any?, Any?>()
                slot3 = HashMap<Any?, Any?>()
                slot4 = HashMap<Any?, Any?>()
            }
            else -> {
                slot1 = null
                slot2 = null
                slot3 = null
                slot4 = ArrayDeque<Any?>()
            }
        }
    }

    /**
     * Kind 24: stores the camera manager source, threads and job, and builds in slot4 a callback
     * flow whose block receives this holder; the flow uses a buffered channel that suspends the
     * sender when full.
     */
    constructor(cameraManager: ValueSource, threads: CameraThreads, cameraPipeJob: Job) {
        kind = 24
        slot1 = cameraManager
        slot2 = threads
        slot3 = cameraPipeJob
        val block = CameraEventsBlock(this, null)
        slot4 = CallbackFlow(block, EmptyExecutionContext.INSTANCE, Channel.BUFFERED, Overflow.SUSPEND)
    }

    /**
     * Kind 5: stores a value, two TriFunctions and a continuation in slots 1 to 4.
     */
    constructor(value: Any?, first: TriFunction, second: TriFunction, continuation: Resumable) {
        kind = 5
        slot1 = value
        slot2 = first
        slot3 = second
        slot4 = continuation
    }

    /**
     * Kind 25: the store initializer used by runIfNeeded and performInit. slot1 gets a new Mutex,
     * slot2 a new CompletableSignal and slot3 the migrations passed through Lists.copyOf.
     */
    constructor(store: StoreImpl, migrations: List<*>) {
        kind = 25
        slot4 = store
        slot1 = Mutex()
        slot2 = CompletableSignal()
        slot3 = Lists.copyOf(migrations)
    }

    /**
     * Kind 8: the detail string goes to slot4 and the query to slot3, the reverse of the parameter
     * order.
     */
    constructor(text: String?, values: Array<String>?, detail: String?, query: QueryArgs?) {
        kind = 8
        slot1 = text
        slot2 = values
        slot4 = detail
        slot3 = query
    }

    /**
     * Kind 28: used by the non-27 branches of onSuccess and onError; slot1 names the algorithm
     * change for the failure message and may be null.
     */
    constructor(storage: SecureStorage, result: CallResult, callback: ResultCallback, algorithmChange: String?) {
        kind = 28
        slot4 = storage
        slot2 = result
        slot3 = callback
        slot1 = algorithmChange
    }

    /**
     * Kind 27: holds the migration session, the Cipher for the new storage cipher, the backup map
     * to re-encrypt and the f_2 whose c is called when the old key is deleted.
     */
    constructor(session: MigrationSession, cipher: Cipher?, backup: HashMap<*, *>, oldCipher: f_2) {
        kind = 27
        slot4 = session
        slot1 = cipher
        slot2 = backup
        slot3 = oldCipher
    }
}

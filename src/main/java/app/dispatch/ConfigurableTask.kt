/*
 * Holds five untyped slots, primary through quinary, that each role fills through its own
 * constructor and reads back with casts, with kind picking the branch in onResult, onError and
 * get. The roles are a storage-migration step callback, an output-configuration builder, a
 * capture-session factory, a dual-output linker, three dependency factories, display and
 * orientation lookups, a manifest flag reader and a main-thread runner. Kind 15 also batches:
 * messages go into a channel, collectSuspending drains them into a deque for a sink, and
 * flushPending closes the channel and hands what is left to a handler. loadQueue rebuilds a topic
 * queue from a separated string in preferences.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import backend.BackendLookup
import batch.PendingHandler
import callbacks.LinkCallback
import channels.ChannelFailure
import channels.ChannelResults
import channels.MessageChannel
import checks.NullChecks
import client.ServiceClient
import clock.TimeSource
import com.google.android.gms.internal.measurement.A0_2
import com.google.android.gms.internal.measurement.F5
import com.google.android.gms.internal.measurement.U6
import common.ArgumentChecks
import common.ChannelFactory
import common.DebugLog
import common.DirectExecutors
import common.Flags
import common.StateChecks
import common.ThreadChecks
import core.AppHandle
import deps.CachedProvider
import deps.DependencyFactory
import di.InstanceHolder
import di.ValueFactory
import edges.LinkFunction
import edges.OutputEdge
import functions.BatchHandler
import futures.CallbackRunner
import futures.FutureOps
import host.HostActivity
import ids.IdProvider
import inject.InstanceSource
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import javax.crypto.Cipher
import messaging.AttachAware
import messaging.EventEmitter
import messaging.Listener
import messaging.MessageBus
import nodes.NodeSpec
import nodes.OutputPair
import options.CallSettings
import options.OptionDefaults
import output.CameraHandle
import output.OutputConfig
import output.OutputSurface
import pipe.CameraRecord
import pipe.GraphConfig
import pipe.StrictModeConfig
import plugin.ApiChannel
import plugin.MessengerBridge
import plugin.PluginHost
import plugin.ResultListener
import prefs.EncryptedPrefs
import registry.SharedToken
import registry.SourceRegistry
import results.ReplyHandler
import results.ResultCallback
import runtime.DispatchContext
import scheduling.TaskScheduler
import screen.BridgeHandler
import screen.ScreenOrientation
import session.CaptureSession
import session.QuirkSet
import session.SessionHandle
import settings.SettingsCache
import settings.SettingsFetcher
import settings.SettingsService
import settings.SettingsStore
import sink.BatchSink
import spec.DynamicRangeSpec
import spec.OutputSpec
import storage.CompletionCallback
import storage.SecureStore
import storage.StepCallback
import store.EventLog
import sync.SyncGuard
import threads.ThreadConfig
import tracking.EventSource
import tracking.IdGenerator
import tracking.ServiceBinder
import tracking.TrackingService
import util.Message
import util.SessionListener
import work.WorkPlanner

/**
 * Slots are read with unchecked casts, so a method must only run on an instance whose constructor
 * stored matching types there; otherwise the cast throws ClassCastException.
 */
class ConfigurableTask : AttachAware, ValueFactory, DependencyFactory, StepCallback {
    // Selects which behaviour the shared members take.
    @JvmField
    val kind: Int
    /**
     * Slot meaning depends on the role: for kind 10, for example, primary is the preferences,
     * secondary the queue key, tertiary the separator, quaternary the in-memory deque and quinary
     * the executor.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null
    @JvmField
    var quaternary: Any? = null
    @JvmField
    var quinary: Any? = null

    /**
     * Stores the five sources in slot order; the caller's kind decides which get branch later
     * builds an object from them.
     */
    constructor(
        first: InstanceSource?,
        second: InstanceSource?,
        third: InstanceSource?,
        fourth: InstanceSource?,
        fifth: InstanceSource?,
        kind: Int
    ) : this(kind) {
        primary = first
        secondary = second
        tertiary = third
        quaternary = fourth
        quinary = fifth
    }

    /**
     * The step callback goes in quaternary and the store in quinary, as onResult and onError read
     * them; for kind 16 the other three are the encrypted prefs, the cipher prefs and a token,
     * otherwise a cipher, a data map and prefs.
     */
    constructor(
        store: SecureStore?,
        first: Any?,
        second: Any?,
        third: Any?,
        callback: StepCallback?,
        kind: Int
    ) : this(kind) {
        quinary = store
        primary = first
        secondary = second
        tertiary = third
        quaternary = callback
    }

    /**
     * The client built here sits in primary, and the app handle in secondary is what
     * isInstallationIdEnabled reads.
     */
    constructor(
        context: Context?,
        app: AppHandle?,
        idProvider: IdProvider?,
        timeSource: TimeSource?,
        replyHandler: ReplyHandler?
    ) : this(9) {
        this.primary = ServiceClient(context, ServiceClient.API, OptionDefaults.none, CallSettings.DEFAULT)
        this.secondary = app
        this.tertiary = idProvider
        this.quaternary = timeSource
        this.quinary = replyHandler
    }

    /**
     * The non-empty check runs after the slots are assigned, so an empty map throws from the
     * constructor with the slots already set.
     */
    constructor(
        encoderRegistry: SourceRegistry,
        helper: U6,
        entries: HashMap<*, *>,
    ) : this(7) {
        primary = ConcurrentHashMap<Any, Any>()
        secondary = encoderRegistry
        tertiary = helper
        quinary = entries
        ArgumentChecks.check(!entries.isEmpty())
        quaternary = F5.c
    }

    /**
     * linkOutputs takes its cameras as parameters and does not read the handles stored here.
     */
    constructor(primaryCamera: CameraHandle?, secondaryCamera: CameraHandle?, processor: NodeSpec?) : this(6) {
        this.secondary = primaryCamera
        this.tertiary = secondaryCamera
        this.primary = processor
    }

    /**
     * The activity in primary is what getDefaultDisplay and getDeviceOrientation read.
     */
    constructor(activity: HostActivity) : this(0) {
        primary = activity
        quinary = Synchronizer(0, this)
    }

    /**
     * The messenger is wrapped twice, first in a bridge and then in an API channel kept in
     * secondary; the context in quaternary decides how runOnMainThread posts work.
     */
    constructor(binaryMessenger: MessageBus, context: Context?, zcmPlugin: PluginHost?) : this(8) {
        primary = binaryMessenger
        val securityChannel = MessengerBridge(binaryMessenger)
        val bridgeHandler = BridgeHandler(18, securityChannel)
        secondary = ApiChannel(bridgeHandler)
        quaternary = context
        quinary = zcmPlugin
    }

    /**
     * loadQueue calls this and then fills the deque from the stored string.
     */
    constructor(
        preferences: SharedPreferences?,
        syncExecutor: ScheduledThreadPoolExecutor?
    ) : this(10) {
        quaternary = ArrayDeque<String>()
        primary = preferences
        secondary = "topic_operation_queue"
        tertiary = ","
        quinary = syncExecutor
    }

    /**
     * createSession reads all five slots in the order they are stored here.
     */
    constructor(
        threads: ThreadConfig,
        graphConfig: GraphConfig,
        action: SessionListener?,
        quirks: QuirkSet,
        strictMode: StrictModeConfig
    ) : this(14) {
        primary = threads
        secondary = graphConfig
        tertiary = action
        quaternary = quirks
        quinary = strictMode
    }

    /**
     * The channel has capacity Int.MAX_VALUE and its delivery handler refers back to this task;
     * the deque in quinary is the buffer shared by collectSuspending and flushPending.
     */
    constructor(pendingHandler: PendingHandler?, sink: BatchSink?) : this(15) {
        primary = pendingHandler
        secondary = sink
        tertiary = Flags.create(false)
        quaternary = ChannelFactory.create(Int.MAX_VALUE, null, DeliveryHandler(17, this), 2)
        quinary = kotlin.collections.ArrayDeque<Any?>()
    }

    /**
     * Every other constructor delegates here, so slots a role does not set stay null.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 16 completes a migration to cipher storage; every other kind finishes a migration after
     * authentication succeeds.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            16 -> {
                val success = result as Void?
                val callback = quaternary as CompletionCallback
                val cipherPrefs = secondary as SharedPreferences?
                val encryptedPrefs = primary as EncryptedPrefs?
                val storage = quinary as SecureStore

                try {
                    // Preferences switch to cipherPrefs only after migrate returns. If it throws,
                    // storage keeps encryptedPrefs.
                    storage.migrate(encryptedPrefs, cipherPrefs, storage.storageCipher)
                    storage.preferences = cipherPrefs
                    Log.i("FlutterSecureStorage", "Migration completed successfully. Now using custom cipher storage.")
                    // The token is finished only after preferences have switched, so a throw here
                    // also lands in the fallback branch below.
                    SecureStore.finishMigration(tertiary as SharedToken?)
                    // Both this path and the fallback call onComplete(null), so the callback alone
                    // does not tell the caller which preferences are in use.
                    callback.onComplete(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Migration failed. Falling back to EncryptedSharedPreferences.", e)
                    storage.preferences = encryptedPrefs
                    callback.onComplete(null)
                }
            }
            else -> {
                // A null result is rejected before any migration step runs.
                NullChecks.require(result)
                val callback = quaternary as ResultCallback
                val storage = quinary as SecureStore

                try {
                    Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...")
                    // Builds the new cipher from the store's context and the Cipher held in
                    // primary.
                    val initializedCipher = storage.cipherFactory.create(storage.context, primary as Cipher?)

                    Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...")
                    // Re-encrypts the entries of the map in secondary into the preferences in
                    // tertiary with the new cipher.
                    SecureStore.encryptAll(secondary as HashMap<*, *>?, tertiary as SharedPreferences?, initializedCipher)

                    // The store's cipher is replaced only after encryptAll returns, so if
                    // encryption throws it keeps the old cipher and the failure goes to the
                    // callback.
                    storage.storageCipher = initializedCipher
                    Log.i("FlutterSecureStorage", "Non-biometric→Biometric migration completed! Data now requires biometric authentication.")
                    callback.success(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e)
                    callback.failure(e)
                }
            }
        }
    }

    override fun onDetach() {
        secondary = null
    }

    /**
     * The emitter stays in secondary until onDetach clears it.
     */
    override fun onAttach(emitter: EventEmitter?) {
        secondary = emitter
    }

    /**
     * Appends the name of each null slot to one message; for example, with surface and mirrorMode
     * unset it throws "Missing required properties: surface mirrorMode", and it builds the config
     * only when nothing is missing.
     */
    fun build(): OutputConfig {
        var missing = ""
        if ((primary as OutputSurface?) == null) {
            missing = " surface"
        }
        if ((secondary as List<*>?) == null) {
            missing += " sharedSurfaces"
        }
        if ((tertiary as Int?) == null) {
            missing += " mirrorMode"
        }

        if ((quaternary as Int?) == null) {
            missing += " surfaceGroupId"
        }
        if ((quinary as DynamicRangeSpec?) == null) {
            missing += " dynamicRange"
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return OutputConfig(
            primary as OutputSurface?,
            secondary as List<*>?,
            tertiary as Int?,
            quaternary as Int?,
            quinary as DynamicRangeSpec?
        )
    }

    /**
     * Looks up the camera record for the graph's camera id in the quirk set and passes whether
     * that record is compatible as the last argument.
     */
    fun createSession(
        session: SessionHandle,
        streamToSurfaceMap: Map<*, *>,
        outputToSurfaceMap: Map<*, *>
    ): CaptureSession {
        val graphConfig = secondary as GraphConfig
        val scenarioConfig = graphConfig.scenario

        (quaternary as QuirkSet).let { quirks ->
            val cameraRecord = quirks.cameraRecords.lookup(graphConfig.cameraId)

            return CaptureSession(
                session, (primary as ThreadConfig), scenarioConfig, streamToSurfaceMap, outputToSurfaceMap,
                (tertiary as SessionListener?), (quinary as StrictModeConfig), CameraRecord.isCompatible(cameraRecord)
            )
        }
    }

    fun linkOutputs(
        primaryCamera: CameraHandle?,
        secondaryCamera: CameraHandle?,
        primaryInput: OutputEdge,
        secondaryInput: OutputEdge,
        entry: Map.Entry<OutputPair, OutputEdge?>
    ) {
        val outputEdge = entry.value
        DebugLog.debug("DualSurfaceProcessorNode", "     -> outputEdge = $outputEdge")
        // Each spec takes the input's size plus the bounds, rotation and mirror flag of its side
        // of the output pair; the camera handle is passed only when that input has a transform,
        // otherwise null.
        val primaryDownstream = OutputSpec(
            primaryInput.spec.size,
            entry.key.first.bounds,
            if (primaryInput.hasTransform) primaryCamera else null,
            entry.key.first.rotation,
            entry.key.first.mirrored
        )

        val secondaryDownstream = OutputSpec(
            secondaryInput.spec.size,
            entry.key.second.bounds,
            if (secondaryInput.hasTransform) secondaryCamera else null,
            entry.key.second.rotation,
            entry.key.second.mirrored
        )

        // The first output of the pair is the consumer whose format is passed to the link
        // function.
        val consumer = entry.key.first

        // Link the edge to its downstream outputs once, on the main thread.
        outputEdge!!
        // Linking must happen on the main thread and on an edge that is not closed.
        ThreadChecks.checkMainThread()
        outputEdge.checkNotClosed()
        StateChecks.check("Consumer can only be linked once.", !outputEdge.linked)
        // linked is set before chaining, so a second call on the same edge fails the check above
        // even if the first link has not finished.
        outputEdge.linked = true
        val surface = outputEdge.surface
        // The link function runs once the surface future completes, on the executor from
        // DirectExecutors.
        val linked = FutureOps.chain(
            surface.future(),
            LinkFunction(outputEdge, surface, consumer.format, primaryDownstream, secondaryDownstream),
            DirectExecutors.get()
        )
        val callback = LinkCallback(1, this, outputEdge)
        // The listener wraps the chained future and a LinkCallback that holds this task and the
        // edge.
        linked.addListener(CallbackRunner(0, linked, callback), DirectExecutors.get())
    }

    /**
     * Each call builds a new object: kind 11 a TaskScheduler, kind 12 a TrackingService and any
     * other kind a SettingsService.
     */
    override fun get(): Any {
        return when (kind) {
            11 -> {
                val executor = (primary as InstanceSource).get() as Executor?

                return TaskScheduler(
                    executor,
                    (secondary as InstanceSource).get() as BackendLookup?,
                    (tertiary as A0_2).get() as WorkPlanner?,
                    (quaternary as InstanceSource).get() as EventLog?,
                    (quinary as InstanceSource).get() as SyncGuard?
                )
            }

            12 -> {
                // Kind 12 reads fixed instances from holders for the app, id provider and context,
                // and calls providers for the settings store and binder.
                val app = (primary as InstanceHolder).instance
                val idProvider = (secondary as InstanceHolder).instance

                val settingsStore = (tertiary as CachedProvider).get() as SettingsStore?
                val serviceBinder = (quaternary as CachedProvider).get() as ServiceBinder?

                return TrackingService(
                    app as AppHandle?,
                    idProvider as IdProvider?,
                    settingsStore,
                    serviceBinder,
                    (quinary as InstanceHolder).instance as DispatchContext?
                )
            }

            else -> {
                val generator = (primary as CachedProvider).get() as IdGenerator?

                val idProvider = (secondary as InstanceHolder).instance as IdProvider?
                return SettingsService(
                    generator,
                    idProvider,
                    (tertiary as CachedProvider).get() as EventSource?,
                    (quaternary as CachedProvider).get() as SettingsCache?,
                    (quinary as CachedProvider).get() as SettingsFetcher?
                )
            }
        }
    }

    val listener: Listener
        get() {
            // Created on first read and cached in tertiary, so later reads return the same
            // listener; an instance whose tertiary already holds another type fails the cast.
            if (tertiary == null) {
                tertiary = ResultListener(this)
            }
            return tertiary as ResultListener
        }

    fun getDefaultDisplay(): Display {
        val activity: Activity = primary as HostActivity
        // On API 30 and above the activity's own display is used; below 30, or when it is null,
        // the window manager's default display is used.
        if (Build.VERSION.SDK_INT >= 30) {
            val display = activity.display
            if (display != null) {
                return display
            }
        }
        return (activity.getSystemService("window") as WindowManager).defaultDisplay
    }

    fun getDeviceOrientation(): ScreenOrientation {
        val rotation = getDefaultDisplay().rotation

        // Maps each rotation to an orientation, for example ROTATION_90 to LANDSCAPE_LEFT; any
        // other value falls back to PORTRAIT_UP.
        return when (rotation) {
            Surface.ROTATION_90 -> ScreenOrientation.LANDSCAPE_LEFT
            Surface.ROTATION_180 -> ScreenOrientation.PORTRAIT_DOWN
            Surface.ROTATION_270 -> ScreenOrientation.LANDSCAPE_RIGHT
            Surface.ROTATION_0 -> ScreenOrientation.PORTRAIT_UP
            else -> ScreenOrientation.PORTRAIT_UP
        }
    }

    val isInstallationIdEnabled: Boolean
        get() {
            val app = secondary as AppHandle

            // The app handle is checked before its context is used.
            app.ensureActive()
            val applicationContext: Context = app.context
            try {
                val packageManager: PackageManager? = applicationContext.packageManager
                // Returns false when there is no package manager, no metadata bundle or no such
                // key; the flag's own value is returned only when the key exists.
                if (packageManager != null) {
                    val applicationInfo = packageManager.getApplicationInfo(
                        applicationContext.packageName, PackageManager.GET_META_DATA
                    )
                    val metaData: BaseBundle? = applicationInfo.metaData
                    if (metaData != null) {
                        if (metaData.containsKey("firebase_messaging_installation_id_enabled")) {
                            return metaData.getBoolean("firebase_messaging_installation_id_enabled")
                        }
                    }
                }
            } catch (unused: PackageManager.NameNotFoundException) {
                // An unknown package name gives false rather than an exception.
                return false
            }
            return false
        }

    /**
     * Kind 16 falls back to the encrypted preferences and still reports completion; other kinds
     * wrap the error and report failure.
     */
    override fun onError(e: Exception?) {
        when (kind) {
            16 -> {
                Log.e(
                    "FlutterSecureStorage",
                    "Cipher initialization failed during migration. Using EncryptedSharedPreferences.",
                    e
                )
                val encryptedPrefs = primary as EncryptedPrefs?
                val storage = quinary as SecureStore
                storage.preferences = encryptedPrefs

                val callback = quaternary as CompletionCallback
                callback.onComplete(null)
            }
            else -> {
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e)
                val exception = Exception("Migration cancelled: Biometric authentication failed", e)
                val callback = quaternary as ResultCallback
                callback.failure(exception)
            }
        }
    }

    /**
     * Closes the channel with the cause, and only when close returns true drains it. Anything
     * collectSuspending left in the deque is included, and the handler gets a copy so that
     * clearing the deque afterwards does not empty the batch.
     */
    fun flushPending(cause: Throwable?) {
        val channel = quaternary as MessageChannel
        if (channel.close(cause, false)) {
            // Move everything still buffered into the queue and hand it over.
            var received: Any? = channel.tryReceive()
            val elements = quinary as kotlin.collections.ArrayDeque<Any?>
            // tryReceive returns ChannelFailure once the channel has nothing left, which ends the
            // drain.
            while (received !is ChannelFailure) {
                ChannelResults.check(received)
                elements.addLast(received)
                received = channel.tryReceive()
            }
            if (!elements.isEmpty()) {
                (primary as BatchHandler).handle(ArrayList(elements))
                elements.clear()
            }
        }
    }

    fun runOnMainThread(action: Runnable) {
        val context = quaternary as Context?
        if (context is Activity) {
            context.runOnUiThread(action)
        } else {
            Handler(Looper.getMainLooper()).post(action)
        }
    }

    fun isNotDone(message: Message?): Boolean {
        // True when the channel accepted the message, that is, trySend did not return
        // ChannelFailure.
        return (quaternary as MessageChannel).trySend(message) !is ChannelFailure
    }

    companion object {
        @JvmStatic
        suspend fun collectSuspending(task: ConfigurableTask): Nothing {
            val channel = task.quaternary as MessageChannel
            val queue = task.quinary as kotlin.collections.ArrayDeque<Any?>
            try {
                while (true) {
                    queue.addLast(channel.receive())

                    // Drain what is already buffered and pass the batch on until the sink leaves it unchanged.
                    do {
                        if (queue.isEmpty()) {
                            break
                        }
                        var received: Any? = channel.tryReceive()
                        while (received !is ChannelFailure) {
                            ChannelResults.check(received)
                            queue.addLast(received)
                            received = channel.tryReceive()
                        }
                        val sizeBeforeEmit = queue.size
                        (task.secondary as BatchSink).emit(queue)
                    } while (sizeBeforeEmit != queue.size)
                }
            } catch (e: Throwable) {
                task.flushPending(cause = e)
                throw e
            }
        }

        @JvmStatic
        fun loadQueue(
            preferences: SharedPreferences?,
            backgroundExecutor: ScheduledThreadPoolExecutor?
        ): ConfigurableTask {
            val topicOperationStore = ConfigurableTask(preferences, backgroundExecutor)
            // The deque's monitor is held while it is cleared and refilled.
            synchronized(topicOperationStore.quaternary as ArrayDeque<*>) {
                (topicOperationStore.quaternary as ArrayDeque<String>).clear()
                val rawValue = (topicOperationStore.primary as SharedPreferences)
                    .getString(topicOperationStore.secondary as String, "")
                // An empty value, or one without the separator, returns an empty queue, so a
                // stored single entry such as "a" with no comma loads nothing.
                if (TextUtils.isEmpty(rawValue)
                    || !rawValue!!.contains(topicOperationStore.tertiary as String)
                ) return topicOperationStore
                val topics = rawValue.split(topicOperationStore.tertiary as String)
                if (topics.isNullOrEmpty()) {
                    Log.e(
                        "FirebaseMessaging",
                        "Corrupted queue. Please check the queue contents and item separator provided"
                    )
                }
                // Empty pieces are skipped: "a,,b" splits into "a", "" and "b", and only "a" and
                // "b" are queued.
                for (topic in topics) {
                    if (!TextUtils.isEmpty(topic)) {
                        (topicOperationStore.quaternary as ArrayDeque<String>).add(topic)
                    }
                }
            }
            return topicOperationStore
        }

        private const val TAG = "WebChromeClientImpl"

        @JvmStatic
        fun logError(e: Throwable) {
            Log.e(TAG, "${e.javaClass.simpleName}, Message: ${e.message}, Stacktrace: ${Log.getStackTraceString(e)}")
        }
    }
}

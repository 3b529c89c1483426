/*
 * Robolectric tests of DataHolder and ConfigurableTask. They cover bundles saved as JSON strings
 * in preferences and read back, the array-values flag, skipping of malformed entries, and the
 * slots each constructor kind fills. They also check that providers build a new service object on
 * every get(), along with the permission checks, the installation-id meta-data flag and the topic
 * operation queue. JUnit makes a new instance per test, so each test has its own service, store
 * and error log, and log counts reflect only that test.
 */
package app

import analytics.*
import android.Manifest.permission.*
import android.os.Bundle
import android.util.Log
import app.core.DataHolder
import app.dispatch.ConfigurableTask
import appcore.*
import backend.*
import camerabase.CameraRepository
import client.ServiceClient
import com.google.android.gms.internal.measurement.*
import concurrency.EmptyExecutionContext
import coordination.*
import core.AppHandle
import dbquery.QueryArgs
import eventstore.*
import functions.TriFunction
import ids.*
import inject.*
import java.util.ArrayDeque
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import provide.DelegateProvider
import runtime.*
import scheduler.*
import sessions.*
import settings.*
import store.*
import support.StreamSpecsCalculator
import supply.ValueSource
import sync.*
import synchronization.*
import tracking.*
import transport.*
import work.*

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val svc = AnalyticsService()
    // Assertions read prefs directly to see the exact string a holder wrote under its key.
    private val store = PreferenceStore(svc, ctx, "p")
    private val prefs = store.getPreferences()
    private val log = svc.logger.errorLog.lines
    // What every source gives
    private val x = object : AppHandle, Executor, EventStore, WorkScheduler, Guard, AppInstance, EventTransport,
        SessionSettings, BackendLookup, WorkPlanner, EventLog, SyncGuard, IdProvider, SettingsStore, ServiceBinder,
        DispatchContext, IdGenerator, EventSource, SettingsCache, SettingsFetcher {
        override val context get() = ctx
        override fun ensureActive() {}
        // Ignores its runnable, so nothing handed to this executor ever runs.
        override fun execute(r: Runnable) {}
    }

    @Test
    fun bundle() {
        DataHolder(store, "k").writeBundle(Bundle().apply { putString("s", "x"); putLong("l", 5L); putDouble("d", 1.5) })
        val b = DataHolder(store, "k").readBundle()
        assertEquals(listOf("x", 5L, 1.5), listOf(b.getString("s"), b.getLong("l"), b.getDouble("d")))
        val h = DataHolder(store, "j")
        h.writeBundle(Bundle().apply { putLong("a", 5L) })
        // A long is stored as its decimal string with type tag l, inside a JSON array of name,
        // value and type objects.
        assertEquals("""[{"n":"a","v":"5","t":"l"}]""", prefs.getString("j", null))
        // Writing an empty bundle removes the key, and reading a missing key gives an empty
        // bundle.
        h.writeBundle(Bundle())
        assertFalse(prefs.contains("j"))
        assertTrue(DataHolder(store, "j").readBundle().isEmpty)
    }

    @Test
    fun arrayFlag() {
        val ar = Bundle().apply { putIntArray("i", intArrayOf(1, 2)); putLongArray("l", longArrayOf(3)) }
        svc.config.set(Flags.ARRAY_VALUES, true)
        DataHolder(store, "k").writeBundle(ar)
        val on = DataHolder(store, "k").readBundle()
        assertEquals("[1, 2][3]", on.getIntArray("i").contentToString() + on.getLongArray("l").contentToString())
        // With the flag off, stored arrays are skipped on read, so the result is empty.
        svc.config.set(Flags.ARRAY_VALUES, false)
        assertTrue(DataHolder(store, "k").readBundle().isEmpty)
        DataHolder(store, "k").writeBundle(ar)
        // A write with every entry skipped still stores an empty JSON array, unlike an empty
        // bundle, which removes the key.
        assertEquals("[]", prefs.getString("k", null))
        assertEquals(2, log.size)
    }

    @Test
    fun badEntries() {
        // Three entries: an unknown type q, a long whose value x is not a number, and a valid
        // string.
        prefs.edit().putString("k", """[{"n":"a","t":"q","v":"1"},{"n":"b","t":"l","v":"x"},{"n":"c","t":"s","v":"ok"}]""").commit()
        // Only c survives; each bad entry is skipped and logged, and the unknown-type line ends
        // with its type.
        assertEquals(setOf("c"), DataHolder(store, "k").readBundle().keySet())
        assertTrue(log.size == 2 && log[0].endsWith("Type: q"))
        assertThrows(IllegalArgumentException::class.java) { DataHolder(store, "") }
    }

    @Test
    fun constructors() {
        var other: DataHolder? = null
        // getInstance on another thread returns the same object as on this one.
        Thread { other = DataHolder.getInstance() }.apply { start(); join() }
        val h = DataHolder.getInstance()
        assertSame(h, other)
        assertTrue(h.kind == 0 && (h.slot4 as ArrayDeque<*>).isEmpty())
        val c = DataHolder(14)
        // Kind 14 holds an empty set and two Workers of kinds 26 and 25.
        assertEquals(listOf(HashSet<Any>(), 26, 25), listOf(c.slot1, (c.slot2 as Worker).kind, (c.slot3 as Worker).kind))
        val d = DataHolder(22)
        assertEquals(List(4) { HashMap<Any, Any>() }, listOf(d.slot1, d.slot2, d.slot3, d.slot4))
    }

    @Test
    fun results() {
        val h = DataHolder(0)
        h.success("r")
        h.error("m", hashMapOf(1 to 2))
        // After both calls, slot1 holds sqlite_error and slots 2 to 4 hold the result, message and
        // details.
        assertEquals(listOf("sqlite_error", "r", "m", mapOf(1 to 2)), listOf(h.slot1, h.slot2, h.slot3, h.slot4))
    }

    @Test
    fun holderGet() {
        val v = ValueSource { x }
        // The last argument 20 selects the kind; three ValueSources and one A0_2 lambda fill the
        // four fields.
        val t = DataHolder(v, v, A0_2 { x }, v, 20)
        val a = t.get() as TaskScheduler
        assertNotSame(a, t.get())
        assertEquals(List(4) { x }, a.javaClass.fields.map { it[a] })
        val ec = EmptyExecutionContext.INSTANCE
        val s = DataHolder(object : InstanceFactory { override val instance = x }, DelegateProvider { x },
            object : InstanceFactory { override val instance = ec }, DelegateProvider { x }, 1)
        val b = s.get() as SessionService
        assertNotSame(b, s.get())
        // Arguments map in order to app, transport, context and settings.
        assertEquals(listOf(x, x, ec, x), listOf(b.app, b.transport, b.context, b.settings))
    }

    @Test
    fun taskGet() {
        val s = InstanceSource { x }
        // Kinds 11, 12 and 13 build scheduling.TaskScheduler, TrackingService and SettingsService,
        // in that order.
        for (k in 11..13) {
            val t = ConfigurableTask(s, s, s, s, s, k)
            val p = t.get()
            assertNotSame(p, t.get())
            assertTrue(listOf(scheduling.TaskScheduler::class, TrackingService::class, SettingsService::class)[k - 11].isInstance(p))
            assertEquals(List(5) { x }, p.javaClass.fields.map { it[p] })
        }
    }

    @Test
    fun permissions() {
        ShadowLog.setLoggable("FirebaseMessaging", Log.DEBUG)
        val sh = shadowOf(ctx)
        sh.grantPermissions(ACCESS_NETWORK_STATE)
        sh.denyPermissions(WAKE_LOCK)
        val h = DataHolder(0)
        assertTrue(h.hasNetworkStatePermission(ctx))
        assertFalse(h.hasWakeLockPermission(ctx))
        assertTrue(ShadowLog.getLogs().any { WAKE_LOCK in it.msg })
        // Still false after the grant, so the earlier answer stands.
        sh.grantPermissions(WAKE_LOCK)
        assertFalse(h.hasWakeLockPermission(ctx))
    }

    @Test
    fun installationId() {
        val t = ConfigurableTask(ctx, x, null, null, null)
        assertFalse(t.isInstallationIdEnabled)
        // Meta-data changed after construction flips the same task's answer, so the flag is read
        // at each access.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean("firebase_messaging_installation_id_enabled", true) }
        assertTrue(t.isInstallationIdEnabled)
    }

    @Test
    fun queue() {
        val q = ctx.getSharedPreferences("q", 0)
        assertEquals("[]", ConfigurableTask.loadQueue(q, null).quaternary.toString())
        q.edit().putString("topic_operation_queue", "a,,b,").commit()
        // Empty items from doubled or trailing commas are dropped: a,,b, yields [a, b].
        assertEquals("[a, b]", ConfigurableTask.loadQueue(q, null).quaternary.toString())
    }

    @Test
    fun kinds9And7() {
        val c = ConfigurableTask(ctx, x, null, null, null).primary as ServiceClient
        assertEquals(listOf(ctx, ServiceClient.API), listOf(c.context, c.api))
        assertThrows(IllegalArgumentException::class.java) { ConfigurableTask(object : registry.SourceRegistry {}, object : U6 {}, HashMap<Any, Any>()) }
    }

    @Test
    fun plainKinds() {
        val r = object : CameraRepository, CameraCoordinator, UseCaseConfigFactory, StreamSpecsCalculator, TriFunction, QueryArgs {}
        val c = Continuation<Any?>(EmptyCoroutineContext) {}
        // Argument types pick the kind: four typed objects give 3, a leading string gives 5, and a
        // string then an array gives 8.
        val k3 = DataHolder(r, r, r, r)
        val k5 = DataHolder("v", r, r, c)
        val k8 = DataHolder("t", arrayOf("a"), "d", r)
        assertEquals(listOf(3, 5, 8), listOf(k3.kind, k5.kind, k8.kind))
        assertEquals(listOf("v", r, r, c, "t", "d", r), listOf(k5.slot1, k5.slot2, k5.slot3, k5.slot4, k8.slot1, k8.slot4, k8.slot3))
    }
}

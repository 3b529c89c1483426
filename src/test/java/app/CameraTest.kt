/*
 * Robolectric tests build camera pipeline pieces through DataHolder and ConfigurableTask
 * constructors and read results back through slot fields and accessors. The capture tests build a
 * CaptureNode from a CaptureConfig option map, where the options choose the reader formats or a
 * wrapped value source. They also check that releasing the holder ends the surfaces first and that
 * the readers close later, on the main looper. Other tests cover a camera-availability flow that
 * runs until its job ends, OutputConfig building, session creation through a quirk lookup, output
 * linking that waits on a surface future, and display rotation mapped to screen orientations.
 */
package app

import adapters.ValueWrapper
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import app.core.DataHolder
import app.dispatch.ConfigurableTask
import camera.ImageReaderWrapper
import camerabase.*
import capture.CaptureNode
import com.google.common.util.concurrent.SettableFuture
import coordination.OptionUnpacker
import edges.*
import host.HostActivity
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import nodes.*
import options.OptionsBuilder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDisplay
import output.*
import pipe.*
import screen.ScreenOrientation.*
import session.*
import spec.*
import supply.ValueSource
import targets.TargetConfig
import threading.CameraThreads
import threads.*
import util.*

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    // Every config that should build carries an unpacker under OPTION_UNPACKER. This one does
    // nothing, and noUnpackerOrReaderProvider shows the error raised when it is absent.
    private val u = UseCaseConfig.OPTION_UNPACKER to object : OptionUnpacker {
        override fun unpack(c: CaptureConfig, b: OptionsBuilder) {}
    }
    private val sz = Size(640, 480)
    private val cc = ShadowCameraCharacteristics.newCameraCharacteristics()

    @Test
    fun twoReadersCloseAfterSurfaces() {
        // An output format option of 1 gives two readers, one for each surface of the input edge,
        // with formats 256 and 32 in that order.
        val h = DataHolder(CaptureConfig(mapOf(u, FormatConfig.OPTION_OUTPUT_FORMAT to 1)), sz, cc, false)
        val n = h.slot2 as CaptureNode
        val s = n.inputEdge!!.let { listOf(it.surface, it.secondarySurface!!) }
        val r = listOf(n.primaryReader!!, n.secondaryReader!!).map { (it.source as ImageReaderWrapper).reader }
        assertEquals(listOf(256, 32), r.map { it.imageFormat })
        assertEquals(r.map { it.surface }, s.map { it.surface })
        // Release ends both surfaces at once, but the readers still work until the main looper
        // runs. At first acquireLatestImage just returns null, and only after idle() do both
        // readers throw IllegalStateException, so closing them is posted to the main thread.
        h.release()
        assertTrue(s.all { it.terminationFuture.isDone })
        assertNull(r[0].acquireLatestImage())
        shadowOf(Looper.getMainLooper()).idle()
        r.forEach { assertThrows(IllegalStateException::class.java) { it.acquireLatestImage() } }
    }

    @Test
    fun oneReaderOrVirtual() {
        val i = FormatConfig.OPTION_INPUT_FORMAT
        // Each entry pairs an option with the expected reader format. A buffer or input format
        // passes through unchanged, except input format 35, which yields a reader of format 256.
        for ((o, f) in listOf(CaptureConfig.OPTION_BUFFER_FORMAT to 35 to 35, i to 4101 to 4101, i to 32 to 32, i to 35 to 256)) {
            val n = DataHolder(CaptureConfig(mapOf(u, o)), sz, cc, false).slot2 as CaptureNode
            assertEquals(f, (n.primaryReader!!.source as ImageReaderWrapper).reader.imageFormat)
        }
        // With the last constructor flag true, no ImageReader is made, and the primary reader
        // wraps a ValueWrapper instead.
        val n = DataHolder(CaptureConfig(mapOf(u)), sz, cc, true).slot2 as CaptureNode
        assertTrue(n.primaryReader!!.source is ValueWrapper)
    }

    @Test
    fun noUnpackerOrReaderProvider() {
        // The message takes its suffix from the target name option, so the error names the use
        // case that lacks an unpacker.
        assertEquals("Implementation is missing option unpacker for Cap", assertThrows(IllegalStateException::class.java) {
            DataHolder(CaptureConfig(mapOf(TargetConfig.OPTION_TARGET_NAME to "Cap")), sz, cc, false)
        }.message)
        // A reader provider of the wrong type fails with a cast error while the holder is being
        // built, not later.
        assertThrows(ClassCastException::class.java) {
            DataHolder(CaptureConfig(mapOf(u, CaptureConfig.OPTION_READER_PROVIDER to 1)), sz, cc, false)
        }
    }

    @Test
    fun cameraEventsToJobEnd() = runBlocking {
        val cm = RuntimeEnvironment.getApplication().getSystemService("camera") as CameraManager
        val got = Job()
        val job = Job()
        // Completing got inside get() tells the test that the holder has fetched the manager, so
        // the camera is added only once the flow is listening.
        val src = object : ValueSource { override fun get() = cm.also { got.complete() } }
        val events = async { (DataHolder(src, CameraThreads(Handler(Looper.getMainLooper())), job).slot4 as Flow<*>).toList() }
        got.join()
        shadowOf(cm).addCamera("7", cc)
        // Cancelling job ends the flow so that toList can return. The one event pairs the new
        // camera id with true.
        job.cancel()
        assertEquals(listOf("7" to true), events.await())
    }
    @Test
    fun outputConfig() {
        val s = OutputSurface { SettableFuture.create() }
        val d = object : DynamicRangeSpec {}
        // The five builder properties map by position onto OutputConfig's constructor.
        val t = ConfigurableTask(0).apply { primary = s; secondary = listOf(s); tertiary = 1; quaternary = 2; quinary = d }
        assertEquals(OutputConfig(s, listOf(s), 1, 2, d), t.build())
        // Both missing required properties are named in a single message, in property order.
        t.primary = null; t.quinary = null
        assertEquals("Missing required properties: surface dynamicRange",
            assertThrows(IllegalStateException::class.java) { t.build() }.message)
    }

    @Test
    fun captureSession() {
        val th = object : ThreadConfig {}; val l = object : SessionListener {}
        val sm = object : StrictModeConfig {}; val h = object : SessionHandle {}
        // The quirk lookup returns a record only for camera id "0". So the session for graph id
        // "0" is compatible, and the one for "1" is not.
        val q = QuirkSet { if (it == "0") CameraRecord(true) else null }
        val m = mapOf(1 to 2); val n = mapOf(3 to 4)
        assertEquals(CaptureSession(h, th, 7, m, n, l, sm, true),
            ConfigurableTask(th, GraphConfig(7, "0"), l, q, sm).createSession(h, m, n))
        assertFalse(ConfigurableTask(th, GraphConfig(7, "1"), l, q, sm).createSession(h, m, n).compatible)
    }

    @Test
    fun linkOutputs() {
        val f = SettableFuture.create<Surface>()
        val got = ArrayList<LinkFunction.Output>()
        val t = ConfigurableTask(null, null, NodeSpec { got += it })
        val spec = OutputSpec(Size(64, 48), Rect(), null, 0, false)
        val e = OutputEdge(spec, false) { f }
        val r = Rect(0, 0, 8, 8)
        val key = OutputPair(OutputPair.Out(35, r, 90, true), OutputPair.Out(1, Rect(), 0, false))
        // Each call links the same key to the given edge. The key's first Out supplies format 35,
        // crop r, rotation 90 and the true flag for the linked output.
        val link = { edge: OutputEdge -> t.linkOutputs(null, null, e, e, mapOf(key to edge).entries.first()) }
        link(e)
        // Linking waits on the surface future, so the spec callback gets nothing until f is set.
        assertTrue(got.isEmpty())
        val s = Surface(SurfaceTexture(0))
        f.set(s)
        // The expected spec keeps the source size but takes its crop, rotation and flag from the
        // key's first Out. The original spec is passed alongside it.
        val o = OutputSpec(Size(64, 48), r, null, 90, true)
        assertEquals(listOf(LinkFunction.Output(s, 35, o, spec)), got)
        // The same edge cannot take a second consumer.
        assertEquals("Consumer can only be linked once.",
            assertThrows(IllegalStateException::class.java) { link(e) }.message)
        val closed = OutputEdge(spec, false) { f }.apply { close() }
        // An edge that is already closed cannot be linked either.
        assertThrows(IllegalStateException::class.java) { link(closed) }
    }

    @Test
    fun deviceOrientation() {
        // Without it a Robolectric activity has no display.
        System.setProperty("robolectric.createActivityContexts", "true")
        val t = ConfigurableTask(Robolectric.buildActivity(HostActivity::class.java).setup().get())
        System.clearProperty("robolectric.createActivityContexts")
        // Display rotations 0 to 3 are applied in turn, and the orientation is read after each
        // one.
        val seen = (0..3).map { shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(it); t.getDeviceOrientation() }
        assertEquals(listOf(PORTRAIT_UP, LANDSCAPE_LEFT, PORTRAIT_DOWN, LANDSCAPE_RIGHT), seen)
    }
}

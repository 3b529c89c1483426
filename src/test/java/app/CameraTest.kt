package app

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import app.dispatch.ConfigurableTask
import com.google.common.util.concurrent.SettableFuture
import edges.*
import host.HostActivity
import nodes.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import output.*
import pipe.*
import screen.ScreenOrientation.*
import session.*
import spec.*
import threads.*
import util.*

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Test
    fun outputConfig() {
        val s = OutputSurface { SettableFuture.create() }
        val d = object : DynamicRangeSpec {}
        val t = ConfigurableTask(0).apply { primary = s; secondary = listOf(s); tertiary = 1; quaternary = 2; quinary = d }
        assertEquals(OutputConfig(s, listOf(s), 1, 2, d), t.build())
        t.primary = null; t.quinary = null
        assertEquals("Missing required properties: surface dynamicRange",
            assertThrows(IllegalStateException::class.java) { t.build() }.message)
    }

    @Test
    fun captureSession() {
        val th = object : ThreadConfig {}; val l = object : SessionListener {}
        val sm = object : StrictModeConfig {}; val h = object : SessionHandle {}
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
        val link = { edge: OutputEdge -> t.linkOutputs(null, null, e, e, mapOf(key to edge).entries.first()) }
        link(e)
        assertTrue(got.isEmpty())
        val s = Surface(SurfaceTexture(0))
        f.set(s)
        val o = OutputSpec(Size(64, 48), r, null, 90, true)
        assertEquals(listOf(LinkFunction.Output(s, 35, o, spec)), got)
        assertEquals("Consumer can only be linked once.",
            assertThrows(IllegalStateException::class.java) { link(e) }.message)
        val closed = OutputEdge(spec, false) { f }.apply { close() }
        assertThrows(IllegalStateException::class.java) { link(closed) }
    }

    @Test
    fun deviceOrientation() {
        // Without it a Robolectric activity has no display.
        System.setProperty("robolectric.createActivityContexts", "true")
        val t = ConfigurableTask(Robolectric.buildActivity(HostActivity::class.java).setup().get())
        System.clearProperty("robolectric.createActivityContexts")
        val seen = (0..3).map { shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(it); t.getDeviceOrientation() }
        assertEquals(listOf(PORTRAIT_UP, LANDSCAPE_LEFT, PORTRAIT_DOWN, LANDSCAPE_RIGHT), seen)
    }
}

package app

import adapters.ValueWrapper
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Size
import app.core.DataHolder
import camera.ImageReaderWrapper
import camerabase.*
import capture.CaptureNode
import coordination.OptionUnpacker
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import options.OptionsBuilder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import supply.ValueSource
import targets.TargetConfig
import threading.CameraThreads

@RunWith(RobolectricTestRunner::class)
class CameraPipelineTest {
    private val u = UseCaseConfig.OPTION_UNPACKER to object : OptionUnpacker {
        override fun unpack(c: CaptureConfig, b: OptionsBuilder) {}
    }
    private val sz = Size(640, 480)
    private val cc = ShadowCameraCharacteristics.newCameraCharacteristics()

    @Test
    fun twoReadersCloseAfterSurfaces() {
        val h = DataHolder(CaptureConfig(mapOf(u, FormatConfig.OPTION_OUTPUT_FORMAT to 1)), sz, cc, false)
        val n = h.slot2 as CaptureNode
        val s = n.inputEdge!!.let { listOf(it.surface, it.secondarySurface!!) }
        val r = listOf(n.primaryReader!!, n.secondaryReader!!).map { (it.source as ImageReaderWrapper).reader }
        assertEquals(listOf(256, 32), r.map { it.imageFormat })
        assertEquals(r.map { it.surface }, s.map { it.surface })
        h.release()
        assertTrue(s.all { it.terminationFuture.isDone })
        assertNull(r[0].acquireLatestImage())
        shadowOf(Looper.getMainLooper()).idle()
        r.forEach { assertThrows(IllegalStateException::class.java) { it.acquireLatestImage() } }
    }

    @Test
    fun oneReaderOrVirtual() {
        val i = FormatConfig.OPTION_INPUT_FORMAT
        for ((o, f) in listOf(CaptureConfig.OPTION_BUFFER_FORMAT to 35 to 35, i to 4101 to 4101, i to 32 to 32, i to 35 to 256)) {
            val n = DataHolder(CaptureConfig(mapOf(u, o)), sz, cc, false).slot2 as CaptureNode
            assertEquals(f, (n.primaryReader!!.source as ImageReaderWrapper).reader.imageFormat)
        }
        val n = DataHolder(CaptureConfig(mapOf(u)), sz, cc, true).slot2 as CaptureNode
        assertTrue(n.primaryReader!!.source is ValueWrapper)
    }

    @Test
    fun noUnpackerOrReaderProvider() {
        assertEquals("Implementation is missing option unpacker for Cap", assertThrows(IllegalStateException::class.java) {
            DataHolder(CaptureConfig(mapOf(TargetConfig.OPTION_TARGET_NAME to "Cap")), sz, cc, false)
        }.message)
        assertThrows(ClassCastException::class.java) {
            DataHolder(CaptureConfig(mapOf(u, CaptureConfig.OPTION_READER_PROVIDER to 1)), sz, cc, false)
        }
    }

    @Test
    fun cameraEventsToJobEnd() = runBlocking {
        val cm = RuntimeEnvironment.getApplication().getSystemService("camera") as CameraManager
        val got = Job()
        val job = Job()
        val src = object : ValueSource { override fun get() = cm.also { got.complete() } }
        val events = async { (DataHolder(src, CameraThreads(Handler(Looper.getMainLooper())), job).slot4 as Flow<*>).toList() }
        got.join()
        shadowOf(cm).addCamera("7", cc)
        job.cancel()
        assertEquals(listOf("7" to true), events.await())
    }
}

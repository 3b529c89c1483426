/*
 * Robolectric tests cover a method channel over an in-memory messenger, styled text built from
 * span attributes, the engine library path, logging that ignores the default locale, main-thread
 * dispatch, and error logging. The messenger keeps handlers and task queues in maps keyed by
 * channel name. So a call sent on a channel reaches whatever handler DataHolder registered for it.
 * The shared result object stores the outcome of the last call in got.
 */
package app

import android.app.Activity
import android.os.Looper
import android.os.Message
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import app.core.DataHolder
import app.dispatch.ConfigurableTask
import app.threading.MainThreadHandler
import calls.CallRecord
import camera.LogSink
import channel.CallHandler
import channel.MethodResult
import channel.Messenger
import channel.ReplyHandler
import channel.StandardCodec
import io.flutter.view.m_2
import io.flutter.view.o_2
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import messaging.EventEmitter
import messaging.MessageBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tasks.TaskQueue

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    /**
     * Holds the handler for each channel. A null entry or no entry means the messenger answers
     * with a null reply.
     */
    val handlers = HashMap<String, CallRecord?>()
    /**
     * Filled only when a handler is registered through setHandlerOnQueue.
     */
    val queues = HashMap<String, TaskQueue>()
    val messenger = object : Messenger {
        // No handler answers with a null reply, as a real messenger does.
        override fun send(channel: String, message: ByteBuffer, callback: ReplyHandler?) {
            // A sender with no callback still gives the handler a no-op reply function, so the
            // handler never sees a null reply.
            handlers[channel]?.onMessage(message, callback ?: {}) ?: callback?.invoke(null)
        }
        override fun setHandler(channel: String, handler: CallRecord?) { handlers[channel] = handler }
        override fun setHandlerOnQueue(channel: String, handler: CallRecord?, taskQueue: TaskQueue) {
            handlers[channel] = handler; queues[channel] = taskQueue
        }
    }
    var got: Any? = null
    val result = object : MethodResult {
        override fun success(result: Any?) { got = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            got = listOf(errorCode, errorMessage, errorDetails)
        }
        // The marker "none" tells a not-implemented outcome apart from a successful null result.
        override fun notImplemented() { got = "none" }
    }
    val handler = object : CallHandler {
        override fun onMethodCall(call: CallRecord, result: MethodResult) = when (call.method) {
            "sum" -> result.success((call.arguments as List<*>).sumOf { it as Int })
            "echo" -> result.success(call.arguments)
            "fail" -> result.error("E1", "bad", mapOf("n" to 1L))
            else -> result.notImplemented()
        }
    }

    @Test fun methodChannel() {
        val ch = DataHolder(messenger, "app/channel")
        ch.setMethodCallHandler(handler)
        ch.invokeMethod("sum", listOf(2, 3), result)
        assertEquals(5, got)
        ch.invokeMethod("fail", null, result)
        assertEquals(listOf("E1", "bad", mapOf("n" to 1L)), got)
        ch.invokeMethod("other", null, result)
        assertEquals("none", got)
        // The echo round-trip checks that the codec keeps a non-ASCII string, null, both booleans,
        // a double and Long.MAX_VALUE inside a nested map and list.
        val values = mapOf("s" to "é", "l" to listOf(null, true, false, 1.5, Long.MAX_VALUE))
        ch.invokeMethod("echo", values, result)
        assertEquals(values, got)
        ch.invokeMethod("echo", byteArrayOf(1, 2), result)
        // Arrays have no content equality, so the bytes are compared with assertArrayEquals.
        assertArrayEquals(byteArrayOf(1, 2), got as ByteArray)
        // After the handler is removed, the messenger's null reply still reaches the result as not
        // implemented.
        ch.setMethodCallHandler(null)
        got = null
        ch.invokeMethod("sum", listOf(1), result)
        assertEquals("none", got)
    }

    @Test fun handlerOnTaskQueue() {
        val q = object : TaskQueue {}
        // Passing a task queue makes registration go through setHandlerOnQueue, which stores the
        // queue under the channel name.
        DataHolder(messenger, "q", StandardCodec.INSTANCE, q).setMethodCallHandler(handler)
        assertSame(q, queues["q"])
        assertNotNull(handlers["q"])
    }

    @Test fun styledText() {
        // The first attribute spans characters 0 to 5 as spell-out, and the second spans 6 to 11
        // with language "fr".
        val attrs = arrayListOf(o_2(0, 5, o_2.Type.SPELL_OUT), m_2(6, 11, "fr"))
        val s = DataHolder("Hello world", attrs, "de", "https://a.b", 0).buildStyledText()!!
        val tts = s.getSpans(0, 11, TtsSpan::class.java).single()
        // The spell-out attribute becomes a single verbatim TtsSpan over the same range.
        assertEquals(listOf(TtsSpan.TYPE_VERBATIM, 0, 5), listOf(tts.type, s.getSpanStart(tts), s.getSpanEnd(tts)))
        val locales = s.getSpans(0, 11, LocaleSpan::class.java)
            .map { listOf(it.locale!!.language, s.getSpanStart(it), s.getSpanEnd(it)) }
        // The holder's own locale "de" covers the whole text, from 0 to 11, alongside the
        // attribute's "fr" span.
        assertEquals(setOf(listOf("fr", 6, 11), listOf("de", 0, 11)), locales.toSet())
        assertEquals("https://a.b", s.getSpans(0, 11, URLSpan::class.java).single().url)
        // Null text gives no styled text at all, whatever the attributes.
        assertNull(DataHolder(null, attrs, null, null, 0).buildStyledText())
    }

    @Test fun libraryFile() {
        val c = RuntimeEnvironment.getApplication()
        // The library file sits in the app's "lib" directory.
        assertEquals(File(c.getDir("lib", 0), "libflutter.so"), DataHolder(0).getLibraryFile(c))
    }

    @Test fun logOnlyWithSink() {
        val h = DataHolder(null, null, null, null, 0)
        val saved = Locale.getDefault()
        // The default locale is switched to Arabic to show that the logged number still comes out
        // as ASCII digits. It is restored in finally so that later tests are not affected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            // No sink is set yet, so this call logs nothing, and only the second message appears
            // under the tag.
            h.log("%d frames", 1)
            h.slot4 = object : LogSink {}
            h.log("%d frames", 1234)
        } finally {
            Locale.setDefault(saved)
        }
        assertEquals(listOf("1234 frames"), ShadowLog.getLogsForTag("Engine").map { it.msg })
    }

    @Test fun pluginTask() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ran = ArrayList<Thread>()
        for (ctx in listOf(act, RuntimeEnvironment.getApplication())) {
            val t = ConfigurableTask(object : MessageBus {}, ctx, null)
            // From a background thread, runOnMainThread posts the block rather than running it.
            // This holds for both an activity and the application context, so ran stays empty
            // until the main looper idles.
            Thread { t.runOnMainThread { ran.add(Thread.currentThread()) } }.apply { start(); join() }
        }
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(List(2) { Looper.getMainLooper().thread }, ran)
        val t = ConfigurableTask(object : MessageBus {}, null, null)
        // Each read of listener returns the same instance.
        assertSame(t.listener, t.listener)
        val e = object : EventEmitter {}
        t.onAttach(e)
        // onAttach stores the emitter in secondary, and onDetach clears it.
        assertSame(e, t.secondary)
        t.onDetach()
        assertNull(t.secondary)
    }

    @Test fun logError() {
        ConfigurableTask.logError(IllegalStateException("boom"))
        val log = ShadowLog.getLogsForTag("WebChromeClientImpl").single()
        assertEquals(Log.ERROR, log.type)
        // The log line starts with the exception's simple name and message, followed by its full
        // stack trace.
        assertTrue(log.msg.startsWith("IllegalStateException, Message: boom, Stacktrace: java.lang.IllegalStateException: boom"))
    }

    @Test fun mainThreadHandler() {
        val looper = Looper.getMainLooper()
        val h = with(MainThreadHandler) { looper.createHandler() }
        val m = Message.obtain(h) {}
        h.sendMessage(m)
        // Handlers made by createHandler mark their messages as asynchronous.
        assertTrue(m.isAsynchronous)
        assertSame(looper, h.looper)
        var on: Thread? = null
        // Dispatch from another thread runs the block on the looper's thread, once the looper is
        // idled.
        Thread { MainThreadHandler.mainThreadHandler!!.dispatch(EmptyCoroutineContext, Runnable { on = Thread.currentThread() }) }
            .apply { start(); join() }
        shadowOf(looper).idle()
        assertSame(looper.thread, on)
    }
}

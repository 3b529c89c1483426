/*
 * Tests build a Notification.Builder from a NotificationSpec through DataHolder, then read the
 * built notification's fields, its actions and its car-extension bundle. They also check that a
 * spec with persons is rejected. A further test builds glyph metadata from a hand-built
 * little-endian buffer and checks the character array and the codepoint lookup tree that
 * DataHolder derives from it.
 */
package app

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import app.core.DataHolder
import fonts.MetadataList
import notify.ActionSpec
import notify.NotificationSpec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.MetadataNode
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun specBuildsNotification() {
        val pi = PendingIntent.getActivity(ctx, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val spec = NotificationSpec(ctx, "news").apply {
            contentTitle = "Title"; contentText = "Body"; contentIntent = pi
            priority = Notification.PRIORITY_HIGH; color = Color.RED
            actions.add(ActionSpec("Open", pi).apply { iconRes = android.R.drawable.ic_menu_view })
            actions.add(ActionSpec("Dismiss", pi).apply { allowGeneratedReplies = false })
            invisibleActions.add(ActionSpec("Hidden", pi))
        }
        // The holder keeps the prepared builder in slot2, and build() is called only here.
        val n = (DataHolder(spec).slot2 as Notification.Builder).build()
        assertEquals("news", n.channelId)
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertSame(pi, n.contentIntent)
        assertEquals(Notification.PRIORITY_HIGH, n.priority)
        assertEquals(Color.RED, n.color)
        assertEquals(listOf("Open", "Dismiss"), n.actions.map { it.title.toString() })
        assertEquals(android.R.drawable.ic_menu_view, n.actions[0].getIcon().resId)
        // allowGeneratedReplies is true for "Open", which leaves it unset, and false for
        // "Dismiss", which sets it.
        assertEquals(listOf(true, false), n.actions.map { it.extras.getBoolean("android.support.allowGeneratedReplies") })
        // Invisible actions go into the car extensions bundle, keyed by their index as a string.
        // That bundle ends up both in the notification extras and in spec.extras.
        for (b in listOf(n.extras, spec.extras!!)) {
            val hidden = b.getBundle("android.car.EXTENSIONS")!!.getBundle("invisible_actions")!!.getBundle("0")!!
            assertEquals("Hidden", hidden.getCharSequence("title"))
        }
    }

    @Test(expected = IllegalStateException::class)
    fun personThrowsOnApi28() {
        // Adding a person makes the holder's constructor throw IllegalStateException.
        DataHolder(NotificationSpec(ctx, "news").apply { persons!!.add("someone") })
    }

    @Test
    fun metadataIndexesGlyphsByCodepoints() {
        // Root table at 12 (vtable at 4) with its glyph vector at 20; glyph tables at 52 and 64
        // share the vtable at 32 (id at +4, codepoint vector at +8).
        val buf = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0, 12).putShort(4, 8).putShort(6, 8).putShort(10, 4).putInt(12, 8).putInt(16, 4)
            .putInt(20, 2).putInt(24, 28).putInt(28, 36)
            .putShort(32, 18).putShort(34, 12).putShort(36, 4).putShort(48, 8)
            .putInt(52, 20).putInt(56, 0x41).putInt(60, 16).putInt(64, 32).putInt(68, 0x1F600).putInt(72, 12)
            .putInt(76, 1).putInt(80, 0x41).putInt(84, 2).putInt(88, 0x1F600).putInt(92, 0xFE0F)
        val h = DataHolder(Typeface.DEFAULT, MetadataList(buf))
        assertEquals("A\u0000\uD83D\uDE00", String(h.slot2 as CharArray))
        // Sequences nest in the tree. A codepoint node holds a glyph only when a sequence ends
        // there, and deeper codepoints hang below it.
        val root = h.slot3 as MetadataNode
        assertEquals(0, root.get(0x41)!!.glyph!!.index)
        assertNull(root.get(0x1F600)!!.glyph)
        // The second glyph sits under the pair 0x1F600 then 0xFE0F. Glyph indexes follow list
        // order.
        assertEquals(1, root.get(0x1F600)!!.get(0xFE0F)!!.glyph!!.index)
        // After this write, construction rejects the metadata with the codepoint-length error.
        buf.putInt(76, 0)
        val e = assertThrows(IllegalArgumentException::class.java) { DataHolder(Typeface.DEFAULT, MetadataList(buf)) }
        assertEquals("invalid metadata codepoint length", e.message)
    }
}

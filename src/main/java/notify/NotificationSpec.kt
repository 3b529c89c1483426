package notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import androidx.core.graphics.drawable.IconCompat

/** What DataHolder kind 12 copies onto a platform builder; the defaults are the platform's. */
class NotificationSpec(@JvmField val context: Context, @JvmField var channelId: String?) {
    // Template for the values the spec has no field of its own for (when, icon, sound, ...).
    @JvmField var notification = Notification()
    @JvmField var contentTitle: CharSequence? = null
    @JvmField var contentText: CharSequence? = null
    @JvmField var contentIntent: PendingIntent? = null
    @JvmField var number = 0
    @JvmField var largeIcon: IconCompat? = null
    @JvmField var priority = Notification.PRIORITY_DEFAULT
    @JvmField var actions = ArrayList<ActionSpec>()
    @JvmField var extras: Bundle? = null
    @JvmField var showWhen = true
    @JvmField var localOnly = false
    @JvmField var color = Notification.COLOR_DEFAULT
    @JvmField var visibility = Notification.VISIBILITY_PRIVATE
    @JvmField var people: ArrayList<String>? = null
    @JvmField var persons: ArrayList<Any?>? = ArrayList()
    @JvmField var invisibleActions = ArrayList<ActionSpec>()
    @JvmField var allowSystemActions = true
}

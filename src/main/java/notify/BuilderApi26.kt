package notify

import android.app.Notification
import android.content.Context

/** API 26 builder calls; the spec has no badge, settings text, shortcut, timeout or group alert, so their defaults apply. */
object BuilderApi26 {
    @JvmStatic
    fun createBuilder(context: Context, channelId: String?) = Notification.Builder(context, channelId)

    @JvmStatic
    fun applyBadgeIcon(builder: Notification.Builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
    }

    @JvmStatic
    fun applySettingsText(builder: Notification.Builder) {
        builder.setSettingsText(null)
    }

    @JvmStatic
    fun applyShortcutId(builder: Notification.Builder) {
        builder.setShortcutId(null)
    }

    @JvmStatic
    fun applyTimeout(builder: Notification.Builder) {
        builder.setTimeoutAfter(0)
    }

    @JvmStatic
    fun applyGroupAlert(builder: Notification.Builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL)
    }
}

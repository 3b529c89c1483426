package api29

import android.app.Notification

object Api29 {
    // Actions from a spec are never contextual.
    @JvmStatic
    fun applyContextual(builder: Notification.Action.Builder) {
        builder.setContextual(false)
    }

    @JvmStatic
    fun applySystemActions(builder: Notification.Builder, allow: Boolean) {
        builder.setAllowSystemGeneratedContextualActions(allow)
    }

    // The spec has no bubble.
    @JvmStatic
    fun applyBubble(builder: Notification.Builder) {
        builder.setBubbleMetadata(null)
    }
}

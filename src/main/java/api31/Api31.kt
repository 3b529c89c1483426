package api31

import android.app.Notification

object Api31 {
    // Actions from a spec never require an unlocked device.
    @JvmStatic
    fun applyAuthRequired(builder: Notification.Action.Builder) {
        builder.setAuthenticationRequired(false)
    }
}

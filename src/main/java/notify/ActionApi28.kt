package notify

import android.app.Notification

object ActionApi28 {
    // The spec carries no semantic action, matching the extras' SEMANTIC_ACTION_NONE.
    @JvmStatic
    fun applySemanticAction(builder: Notification.Action.Builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE)
    }
}

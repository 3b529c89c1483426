package notify

import android.app.PendingIntent
import android.os.Bundle
import androidx.core.graphics.drawable.IconCompat

/** One notification action; iconRes is turned into icon on first use when icon is unset. */
class ActionSpec(@JvmField var title: CharSequence?, @JvmField var actionIntent: PendingIntent?) {
    @JvmField var icon: IconCompat? = null
    @JvmField var iconRes = 0
    @JvmField var extras: Bundle? = null
    @JvmField var allowGeneratedReplies = true
    @JvmField var showsUserInterface = true
}

package notify

import android.app.Notification

object BuilderApi36 {
    // The spec never asks for promotion. Compiled against API 35, so the API 36 setter is found
    // by name.
    @JvmStatic
    fun configure(builder: Notification.Builder) {
        builder.javaClass.getMethod("setRequestPromotedOngoing", Boolean::class.javaPrimitiveType)
            .invoke(builder, false)
    }
}

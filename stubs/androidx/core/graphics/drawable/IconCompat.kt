// Stands in for androidx.core's IconCompat: only the resource-icon members the code calls, under
// their short names (b creates, c gives the id, f converts to a platform Icon).
package androidx.core.graphics.drawable

import android.content.Context
import android.graphics.drawable.Icon

class IconCompat private constructor(private val resId: Int) {
    companion object {
        @JvmStatic
        fun b(resId: Int): IconCompat = IconCompat(resId)
    }

    fun c(): Int = resId

    // Without a context the package stays empty, as for an icon made from a bare resource id.
    fun f(context: Context?): Icon = Icon.createWithResource(context?.packageName ?: "", resId)
}

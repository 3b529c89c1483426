/*
 * Builds one dispatcher when the companion is initialized, around an asynchronous Handler on the
 * main looper. If building it throws, mainThreadHandler is null and class initialization still
 * succeeds.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        @JvmField
        val mainThreadHandler: LooperDispatcher?
        init {
            mainThreadHandler = runCatching {
                LooperDispatcher(Looper.getMainLooper().createHandler(), false)
            }.getOrNull()
        }

        // Uses Handler.createAsync on API 28+, otherwise the hidden async constructor when it exists.
        @JvmStatic
        fun Looper.createHandler(): Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                // Reflection errors on this path are not caught here; the runCatching in init
                // turns them into a null handler.
                return Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, this) as Handler
            }
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                )
            } catch (unavailable: NoSuchMethodException) {
                // Without the hidden constructor a plain, non-async Handler is returned.
                return Handler(this)
            }
            // The trailing true asks for an asynchronous handler, with no callback.
            return constructor.newInstance(this, null, true)
        }
    }
}

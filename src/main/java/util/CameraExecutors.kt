/*
 * Provides two executors: one posts each task to the main looper through a new Handler, and the
 * other runs on the coroutine IO dispatcher.
 */
package util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object CameraExecutors {
    @JvmStatic
    fun mainThread() = Executor { Handler(Looper.getMainLooper()).post(it) }

    @JvmStatic
    fun io() = Dispatchers.IO.asExecutor()
}

package output

import android.view.Surface
import com.google.common.util.concurrent.ListenableFuture

/** A surface that may not exist yet: future() completes once it does. */
fun interface OutputSurface {
    fun future(): ListenableFuture<Surface>
}

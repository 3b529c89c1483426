package camera

import android.util.Size
import android.view.Surface
import com.google.common.util.concurrent.SettableFuture

/**
 * A surface that is ready at once. The surface belongs to its reader, so closing only ends this
 * use of it; the termination future tells when the reader may be closed.
 */
class ImmediateSurface(@JvmField val surface: Surface, @JvmField val size: Size, @JvmField val format: Int) {
    @JvmField
    val terminationFuture: SettableFuture<Void?> = SettableFuture.create()

    fun close() {
        terminationFuture.set(null)
    }
}

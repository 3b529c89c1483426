package callbacks

import android.util.Log
import app.dispatch.ConfigurableTask
import com.google.common.util.concurrent.FutureCallback
import edges.LinkFunction
import edges.OutputEdge
import nodes.NodeSpec

/** Kind 1: hands a linked output to the kind-6 task's processor. */
class LinkCallback(
    @JvmField val kind: Int,
    private val task: ConfigurableTask,
    private val edge: OutputEdge
) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        (task.primary as NodeSpec).onOutput(result as LinkFunction.Output)
    }

    override fun onFailure(t: Throwable) {
        // The edge stays linked: a failed link is not retried.
        Log.w("DualSurfaceProcessorNode", "Downstream output failed to link: $edge", t)
    }
}

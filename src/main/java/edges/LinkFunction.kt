package edges

import android.view.Surface
import com.google.common.base.Function
import output.OutputSurface
import spec.OutputSpec

/** Applied to the edge's surface once it is ready: pairs it with the format and both downstream specs. */
class LinkFunction(
    private val edge: OutputEdge,
    surface: OutputSurface,
    private val format: Int,
    private val first: OutputSpec,
    private val second: OutputSpec
) : Function<Surface, LinkFunction.Output> {
    data class Output(val surface: Surface, val format: Int, val first: OutputSpec, val second: OutputSpec)

    override fun apply(input: Surface): Output {
        // The edge may have closed while its surface was pending.
        edge.checkNotClosed()
        return Output(input, format, first, second)
    }
}

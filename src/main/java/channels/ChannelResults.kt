/*
 * Rethrows a ChannelFailure's cause, or IllegalStateException when there is none; any other result
 * passes.
 */
package channels

object ChannelResults {
    @JvmStatic
    fun check(result: Any?) {
        if (result is ChannelFailure) {
            throw result.cause ?: IllegalStateException("Channel is empty or closed")
        }
    }
}

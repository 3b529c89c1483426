package functions

// Receives the elements left in a closed batching channel.
interface BatchHandler {
    fun handle(elements: List<Any?>)
}

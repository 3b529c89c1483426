package sink

interface BatchSink {
    // May take any number of elements from the front; what is left is offered again.
    suspend fun emit(queue: ArrayDeque<Any?>)
}

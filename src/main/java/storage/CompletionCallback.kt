package storage

/**
 * A StepCallback slot carries it, so it is one; the caller implements it.
 */
interface CompletionCallback : StepCallback {
    fun onComplete(result: Any?)
}

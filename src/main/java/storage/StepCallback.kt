package storage

/**
 * The outcome of one step (an authentication, a cipher set-up).
 */
interface StepCallback {
    fun onResult(result: Any?)

    fun onError(e: Exception?)
}

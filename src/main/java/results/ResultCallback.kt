package results

import storage.StepCallback

/**
 * A StepCallback slot carries it, so it is one; the caller implements it.
 */
interface ResultCallback : StepCallback {
    fun success(result: Any?)

    fun failure(error: Exception)
}

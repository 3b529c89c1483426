package securestorage

/**
 * Told how a migration ended; the library's caller implements it.
 */
interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onError(error: Exception)
}

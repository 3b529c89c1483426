package callbacks

interface CompletionCallback {
    // cause is null when the job completed normally.
    fun onComplete(cause: Throwable?)
}

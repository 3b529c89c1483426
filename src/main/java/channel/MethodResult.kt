package channel

// The answer to one method call; notImplemented stands for a null reply.
interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

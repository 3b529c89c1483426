package channel

import calls.CallRecord

// Handed in by the library's caller; answers each incoming call through the result exactly once.
interface CallHandler {
    fun onMethodCall(call: CallRecord, result: MethodResult)
}

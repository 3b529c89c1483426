package flow

import channels.Overflow
import concurrency.ExecutionContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/** A cold flow whose block sends values from callbacks; capacity -2 is Channel.BUFFERED. */
class CallbackFlow<T>(
    block: suspend ProducerScope<T>.() -> Unit,
    context: ExecutionContext,
    capacity: Int,
    overflow: Overflow
) : Flow<T> by callbackFlow(block).buffer(capacity, overflow.mode).flowOn(context.context)

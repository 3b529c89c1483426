package channels

import kotlinx.coroutines.channels.BufferOverflow

/** What a full buffer does with a new value. */
enum class Overflow(@JvmField val mode: BufferOverflow) {
    SUSPEND(BufferOverflow.SUSPEND),
    DROP_OLDEST(BufferOverflow.DROP_OLDEST),
    DROP_LATEST(BufferOverflow.DROP_LATEST)
}

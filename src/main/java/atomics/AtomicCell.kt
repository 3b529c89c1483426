package atomics

import java.util.concurrent.atomic.AtomicReference

// Kind 18 is the actor's shared cell, empty until set.
class AtomicCell(@JvmField val kind: Int) : AtomicReference<Any?>()

package locks

typealias Mutex = kotlinx.coroutines.sync.Mutex

// Lets callers write Mutex() as for a class.
fun Mutex(): Mutex = kotlinx.coroutines.sync.Mutex()

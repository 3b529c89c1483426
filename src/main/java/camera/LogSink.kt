package camera

// Handed in by the library's caller; while one is set, log messages are passed on.
interface LogSink

package messaging

// Handed in by the library's caller when an event stream attaches.
interface EventEmitter

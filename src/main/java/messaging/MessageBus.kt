package messaging

// Handed in by the library's caller: the binary messenger a plug-in is attached to.
interface MessageBus

package channels

// What trySend/tryReceive give instead of a value; cause is set once the channel was closed with one.
class ChannelFailure(@JvmField val cause: Throwable?)

package datastore

// A value read from the store's source.
class State(@JvmField val value: Any?)

package registry

/** Serialized form of a key; used only as a class token in registry indexes. */
interface KeySerialization

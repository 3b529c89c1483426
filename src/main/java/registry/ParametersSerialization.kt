package registry

/** Serialized form of parameters; used only as a class token in registry indexes. */
interface ParametersSerialization

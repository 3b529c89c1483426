package registry

/** Holds the maps it is given; DataHolder(registry) copies them before registering more. */
class SerializationRegistry(
    val keySerializers: Map<SerializerIndex, KeySerializer>,
    val keyParsers: Map<ParserIndex, KeyParser>,
    val parametersSerializers: Map<SerializerIndex, ParametersSerializer>,
    val parametersParsers: Map<ParserIndex, ParametersParser>
)

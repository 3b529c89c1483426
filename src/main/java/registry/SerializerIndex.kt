package registry

/** Map key: data classes give the value equality; toString goes into registry error messages. */
data class SerializerIndex(val objectClass: Class<*>, val serializationClass: Class<*>) {
    override fun toString() = "${objectClass.simpleName} with serialization type: ${serializationClass.simpleName}"
}

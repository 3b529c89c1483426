package registry

import bytes.Bytes

/** Map key: data classes give the value equality; toString goes into registry error messages. */
data class ParserIndex(val serializationClass: Class<*>, val objectIdentifier: Bytes) {
    override fun toString() = "${serializationClass.simpleName}, object identifier: $objectIdentifier"
}

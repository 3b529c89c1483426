package registry

import bytes.Bytes

/** Supplied by the caller; registered under its object identifier. */
interface ParametersParser {
    val objectIdentifier: Bytes
}

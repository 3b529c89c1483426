package registry

import bytes.Bytes

/** Supplied by the caller; registered under its object identifier. */
interface KeyParser {
    val objectIdentifier: Bytes
}

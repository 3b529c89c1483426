package registry

/** Supplied by the caller; registered under the key class it serializes. */
interface KeySerializer {
    val keyClass: Class<*>
}

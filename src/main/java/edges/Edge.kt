package edges

/** One direction of a node's input: what arrives on it goes to its consumer. */
class Edge {
    @JvmField
    var consumer: Any? = null
}

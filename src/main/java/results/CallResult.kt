package results

/**
 * The algorithms a migration moves to, and whether it has finished.
 */
class CallResult(@JvmField val keyAlgorithm: String, @JvmField val storageAlgorithm: String) {
    @JvmField
    var completed = false
}

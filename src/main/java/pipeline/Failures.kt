package pipeline

object Failures {
    /** For a collection that must be empty here: names the first element found. */
    @JvmStatic
    fun unexpectedElement(iterator: Iterator<*>): RuntimeException =
        IllegalStateException("Unexpected element: " + iterator.next())
}

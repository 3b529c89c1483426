package listutil

object Lists {
    // A copy, so later changes to the caller's list are not seen.
    @JvmStatic
    fun copyOf(list: List<*>): List<*> = list.toList()
}

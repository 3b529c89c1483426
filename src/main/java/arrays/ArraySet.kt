package arrays

/** A set that keeps insertion order, so merged lists stay in the order they were added. */
class ArraySet<E>(capacity: Int) : MutableSet<E> by LinkedHashSet(capacity)

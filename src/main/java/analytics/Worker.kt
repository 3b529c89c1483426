package analytics

// Kind 26 is the system loader and 25 the installer; a kind-14 holder only keeps them.
class Worker(@JvmField val kind: Int)

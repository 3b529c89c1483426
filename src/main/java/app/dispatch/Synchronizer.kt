package app.dispatch

/** Kind 0: held by a HostActivity task for that task. */
class Synchronizer(@JvmField val kind: Int, @JvmField val task: ConfigurableTask)

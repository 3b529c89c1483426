package app.dispatch

import functions.BatchHandler

// Kind 17 is a kind-15 task's undelivered-element handler: such an element goes to the
// task's handler like the ones flushPending drains.
class DeliveryHandler(@JvmField val kind: Int, @JvmField val task: ConfigurableTask) : (Any?) -> Unit {
    override fun invoke(element: Any?) {
        (task.primary as BatchHandler).handle(listOf(element))
    }
}

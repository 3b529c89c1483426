/*
 * Callbacks for attaching, with an emitter that may be null, and for detaching.
 */
package messaging

interface AttachAware {
    fun onAttach(emitter: EventEmitter?)
    fun onDetach()
}

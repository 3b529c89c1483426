package camerabase

/** The quirks that apply to a camera, looked up by class. */
class Quirks(@JvmField val quirks: List<Any>) {
    fun get(type: Class<*>): Any? = quirks.firstOrNull { type.isInstance(it) }
}

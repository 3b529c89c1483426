// Stands in for the engine's accessibility string attribute: a range of the text and its type.
package io.flutter.view

open class o_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Type) {
    // Order matters: callers read the ordinal.
    enum class Type { SPELL_OUT, LOCALE }
}

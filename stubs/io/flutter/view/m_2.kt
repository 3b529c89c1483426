// Stands in for the engine's locale string attribute; d is the language tag.
package io.flutter.view

class m_2(a: Int, b: Int, @JvmField val d: String) : o_2(a, b, Type.LOCALE)

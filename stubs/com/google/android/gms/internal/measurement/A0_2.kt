// Stands in for the measurement library's provider: get() yields the value it provides.
package com.google.android.gms.internal.measurement

fun interface A0_2 {
    fun get(): Any?
}

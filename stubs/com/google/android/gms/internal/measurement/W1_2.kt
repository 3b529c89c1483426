// Stands in for the measurement library's compiled-in gate for array values. Bundle code still
// asks the service's config, which has the last word.
package com.google.android.gms.internal.measurement

object W1_2 {
    @JvmField
    @Volatile
    var compiled = true

    @JvmStatic
    fun a(): Boolean = compiled
}

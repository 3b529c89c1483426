// Stands in for the measurement library's mode enum; c is the mode a kind-7 task starts in.
package com.google.android.gms.internal.measurement

enum class F5 { c }

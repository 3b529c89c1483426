// Stands in for a measurement library helper that kind-7 tasks only hold.
package com.google.android.gms.internal.measurement

interface U6

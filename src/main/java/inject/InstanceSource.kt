package inject

import com.google.android.gms.internal.measurement.A0_2
import deps.CachedProvider
import di.InstanceHolder

// One source serves every way a task reads it: provided, cached or held.
fun interface InstanceSource : A0_2, CachedProvider, InstanceHolder {
    override fun get(): Any?

    override val instance: Any?
        get() = get()
}

/*
 * Holds five nullable collaborators; in the test, every get() on a kind-12 ConfigurableTask
 * returns a new one.
 */
package tracking

import core.AppHandle
import ids.IdProvider
import runtime.DispatchContext
import settings.SettingsStore

class TrackingService(
    @JvmField val app: AppHandle?,
    @JvmField val idProvider: IdProvider?,
    @JvmField val settingsStore: SettingsStore?,
    @JvmField val serviceBinder: ServiceBinder?,
    @JvmField val dispatchContext: DispatchContext?
)

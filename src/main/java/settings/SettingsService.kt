/*
 * Holds five nullable collaborators; in the test, every get() on a kind-13 ConfigurableTask
 * returns a new one.
 */
package settings

import ids.IdProvider
import tracking.EventSource
import tracking.IdGenerator

class SettingsService(
    @JvmField val idGenerator: IdGenerator?,
    @JvmField val idProvider: IdProvider?,
    @JvmField val eventSource: EventSource?,
    @JvmField val cache: SettingsCache?,
    @JvmField val fetcher: SettingsFetcher?
)

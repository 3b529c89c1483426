/*
 * Marker interface with no members; TrackingService holds one, possibly null.
 */
package settings

interface SettingsStore

/*
 * Marker interface with no members; SettingsService holds one, possibly null.
 */
package settings

interface SettingsCache

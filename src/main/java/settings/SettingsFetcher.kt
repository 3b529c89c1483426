/*
 * Marker interface with no members; SettingsService holds one as its fetcher.
 */
package settings

interface SettingsFetcher

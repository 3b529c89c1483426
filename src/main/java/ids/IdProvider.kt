/*
 * Marker interface with no members; TrackingService and SettingsService each hold one, possibly
 * null.
 */
package ids

interface IdProvider

/*
 * Marker interface with no members; SettingsService holds one as its idGenerator.
 */
package tracking

interface IdGenerator

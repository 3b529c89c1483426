/*
 * Marker interface with no members; SessionService requires one as its settings.
 */
package sessions

interface SessionSettings

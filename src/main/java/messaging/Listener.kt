/*
 * Marker interface with no members; ResultListener implements it.
 */
package messaging

interface Listener

/*
 * Marker interface with no members; SessionService requires one as its transport.
 */
package transport

interface EventTransport

/*
 * Declares an empty interface, used purely as a type.
 */
package eventstore

interface EventStore

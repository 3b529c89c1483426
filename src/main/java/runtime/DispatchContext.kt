/*
 * Marker interface with no members; TrackingService takes one as a nullable field.
 */
package runtime

interface DispatchContext

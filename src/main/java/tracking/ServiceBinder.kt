/*
 * Marker interface with no members; TrackingService holds one as its serviceBinder.
 */
package tracking

interface ServiceBinder

/*
 * Marker interface with no members; scheduler.TaskScheduler requires one as its guard.
 */
package synchronization

interface Guard

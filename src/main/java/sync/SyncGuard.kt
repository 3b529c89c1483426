/*
 * Marker interface with no members; scheduling.TaskScheduler holds one, possibly null.
 */
package sync

interface SyncGuard

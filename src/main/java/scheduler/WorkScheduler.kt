/*
 * Marker interface with no members; scheduler.TaskScheduler requires one, non-null.
 */
package scheduler

interface WorkScheduler

/*
 * Marker interface with no members; scheduling.TaskScheduler holds one, possibly null.
 */
package work

interface WorkPlanner

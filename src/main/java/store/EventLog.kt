/*
 * Marker interface with no members; scheduling.TaskScheduler holds one as its eventLog.
 */
package store

interface EventLog

/*
 * Marker interface with no members; implementing it takes no code.
 */
package results

interface ReplyHandler

/*
 * Marker interface with no members; OutputConfig holds one, possibly null.
 */
package spec

interface DynamicRangeSpec

/*
 * Marker interface with no members; an empty object expression can implement it.
 */
package registry

interface SourceRegistry

/*
 * An interface with no members; implementers gain only the type.
 */
package dbquery

interface QueryArgs

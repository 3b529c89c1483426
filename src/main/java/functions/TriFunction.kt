/*
 * Declares an interface with no members, so implementing it requires no code.
 */
package functions

interface TriFunction

/*
 * Declares an empty interface; implementing it adds a type and no members.
 */
package appcore

interface AppInstance

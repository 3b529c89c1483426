/*
 * Declares an empty interface, so it contributes only a type.
 */
package clock

interface TimeSource

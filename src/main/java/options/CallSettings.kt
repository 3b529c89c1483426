/*
 * A single-constant enum; DEFAULT is the only setting it can express.
 */
package options

enum class CallSettings { DEFAULT }

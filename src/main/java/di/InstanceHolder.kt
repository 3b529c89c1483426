/*
 * Exposes one read-only property whose value may be null.
 */
package di

interface InstanceHolder {
    val instance: Any?
}

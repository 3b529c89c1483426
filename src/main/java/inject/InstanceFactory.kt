/*
 * Its nullable instance property supplies the app and context of a SessionService in the test.
 */
package inject

interface InstanceFactory {
    val instance: Any?
}

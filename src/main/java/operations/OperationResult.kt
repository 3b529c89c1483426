/*
 * Reports an outcome, either as a serializable success value or as a message with an optional
 * details map.
 */
package operations

import java.io.Serializable

interface OperationResult {
    fun success(result: Serializable?)

    fun error(message: String?, details: HashMap<*, *>?)
}

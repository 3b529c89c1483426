/*
 * Aliases a Continuation that resumes with any nullable value.
 */
package coroutines

typealias Resumable = kotlin.coroutines.Continuation<Any?>

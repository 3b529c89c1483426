/*
 * Marker interface with no members; CaptureSession requires one, non-null.
 */
package session

interface SessionHandle

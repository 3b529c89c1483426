/*
 * Marker interface with no members; CaptureSession requires one as its threads.
 */
package threads

interface ThreadConfig

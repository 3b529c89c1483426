/*
 * Marker interface with no members; each CaptureSession carries one, never null.
 */
package pipe

interface StrictModeConfig

/*
 * Marker interface with no members; OutputSpec holds one, null when no camera transform applies.
 */
package output

interface CameraHandle

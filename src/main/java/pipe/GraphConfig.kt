/*
 * Pairs a scenario number with the id of the camera it applies to.
 */
package pipe

class GraphConfig(@JvmField val scenario: Int, @JvmField val cameraId: String)

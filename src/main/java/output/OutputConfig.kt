/*
 * An immutable camera output description; all five fields may be null, and data-class equality
 * compares them all.
 */
package output

import spec.DynamicRangeSpec

data class OutputConfig(
    val surface: OutputSurface?,
    val sharedSurfaces: List<*>?,
    val mirrorMode: Int?,
    val surfaceGroupId: Int?,
    val dynamicRange: DynamicRangeSpec?
)

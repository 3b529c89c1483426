// Stands in for the camera library's quirk that marks devices whose JPEG metadata is wrong; only
// its type is looked up here.
package androidx.camera.core.internal.compat.quirk

class IncorrectJpegMetadataQuirk

/*
 * Declares a member-less interface that serves purely as a type tag.
 */
package camerabase

interface CameraRepository

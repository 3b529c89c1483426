/*
 * Holds the option key under which a use case's unpacker is stored.
 */
package camerabase

object UseCaseConfig {
    const val OPTION_UNPACKER = "useCase.unpacker"
}

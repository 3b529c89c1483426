/*
 * A compile-time constant key string for a target name option.
 */
package targets

object TargetConfig {
    const val OPTION_TARGET_NAME = "target.name"
}

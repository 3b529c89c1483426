/*
 * A compile-time constant key string for an I/O executor option.
 */
package targets

object IoConfig {
    const val OPTION_IO_EXECUTOR = "io.executor"
}

package registry

/** Supplied by the caller; registered under the parameters class it serializes. */
interface ParametersSerializer {
    val parametersClass: Class<*>
}

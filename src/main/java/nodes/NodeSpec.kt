package nodes

import edges.LinkFunction

/** The caller's processor of a kind-6 task: receives each output once it is linked. */
fun interface NodeSpec {
    fun onOutput(output: LinkFunction.Output)
}

/*
 * An immutable bundle of one capture session's handle, threads, scenario, stream and output
 * surface maps, optional listener, strict-mode config and compatibility flag.
 */
package session

import pipe.StrictModeConfig
import threads.ThreadConfig
import util.SessionListener

data class CaptureSession(
    val session: SessionHandle,
    val threads: ThreadConfig,
    val scenario: Int,
    val streamToSurfaceMap: Map<*, *>,
    val outputToSurfaceMap: Map<*, *>,
    val listener: SessionListener?,
    val strictMode: StrictModeConfig,
    val compatible: Boolean
)

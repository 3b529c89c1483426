/*
 * Holds four non-null collaborators; in the test, every get() on a kind-1 DataHolder builds a new
 * one.
 */
package sessions

import appcore.AppInstance
import concurrency.ExecutionContext
import transport.EventTransport

class SessionService(
    @JvmField val app: AppInstance,
    @JvmField val transport: EventTransport,
    @JvmField val context: ExecutionContext,
    @JvmField val settings: SessionSettings
)

package registry

import java.util.concurrent.CountDownLatch

/**
 * Held while a migration runs; callers that must not see half-migrated data await it.
 */
class SharedToken : CountDownLatch(1)

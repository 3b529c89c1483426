package batch

import functions.BatchHandler

// Stored by kind 15 and read back as a BatchHandler.
interface PendingHandler : BatchHandler

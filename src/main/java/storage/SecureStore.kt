package storage

// The same store as securestorage.SecureStorage, seen from the migration steps.
typealias SecureStore = securestorage.SecureStorage

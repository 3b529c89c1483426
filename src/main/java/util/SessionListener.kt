package util

/** The caller's listener of a capture session. */
interface SessionListener

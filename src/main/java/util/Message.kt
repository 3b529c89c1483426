package util

// A message the caller sends to a kind-15 task.
interface Message

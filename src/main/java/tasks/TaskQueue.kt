package tasks

// Handed in by the library's caller; the messenger decides what running handlers on it means.
interface TaskQueue

package datastore

// Handles the messages sent to a kind-26 holder; the caller implements it.
interface MessageConsumer

package plugin

import messaging.MessageBus

// The plug-in's channel over the caller's message bus.
class MessengerBridge(@JvmField val bus: MessageBus)

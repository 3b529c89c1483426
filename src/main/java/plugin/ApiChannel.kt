package plugin

import screen.BridgeHandler

// The plug-in's API, answering through its bridge handler.
class ApiChannel(@JvmField val handler: BridgeHandler)

package screen

import plugin.MessengerBridge

// Kind 18 handles the calls arriving on a plug-in's bridge.
class BridgeHandler(@JvmField val kind: Int, @JvmField val bridge: MessengerBridge)

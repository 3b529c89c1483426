package client

import android.content.Context
import options.CallSettings
import options.OptionDefaults

// A client bound to one service API, with the options and call settings it was made with.
class ServiceClient(
    @JvmField val context: Context?,
    @JvmField val api: String,
    @JvmField val options: OptionDefaults,
    @JvmField val settings: CallSettings
) {
    companion object {
        // Names the messaging RPC service that kind-9 tasks talk to.
        @JvmField
        val API = "messaging.rpc"
    }
}

package host

import android.app.Activity

/** The activity whose display gives the device orientation. */
open class HostActivity : Activity()

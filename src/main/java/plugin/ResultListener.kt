package plugin

import app.dispatch.ConfigurableTask
import messaging.Listener

// The task's listener, bound to the task that made it.
class ResultListener(@JvmField val task: ConfigurableTask) : Listener

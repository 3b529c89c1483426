package plugin

// Handed in by the library's caller: the plug-in that owns the task.
interface PluginHost

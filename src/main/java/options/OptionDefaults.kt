package options

// The client options; none is the only set the tasks use.
enum class OptionDefaults { none }

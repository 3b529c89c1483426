package analytics

import android.util.Log
import java.util.EnumMap

// Holds the settings and the logger that bundle holders consult.
class AnalyticsService {
    @JvmField
    val config = Config()
    @JvmField
    val logger = Logger()

    class Config {
        private val values = EnumMap<Flags, Boolean>(Flags::class.java)

        @Synchronized
        fun set(flag: Flags, enabled: Boolean) {
            values[flag] = enabled
        }

        // The scope (an app id) is accepted for callers that pass one; settings are service-wide.
        @Synchronized
        fun isEnabled(scope: String?, flag: Flags): Boolean = values[flag] ?: flag.defaultValue
    }

    class Logger {
        @JvmField
        val errorLog = LogLevel(Log.ERROR)
    }

    // Keeps every line so a caller can read what was logged, and passes it on to android.util.Log.
    class LogLevel(private val priority: Int) {
        @JvmField
        val lines: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

        fun log(message: String) {
            lines.add(message)
            Log.println(priority, "Analytics", message)
        }

        fun logWithValue(value: Any?, message: String) = log("$message: $value")
    }

    companion object {
        // Java callers may hand in a logger that was never created.
        @JvmStatic
        fun checkInitialized(logger: Logger?) {
            checkNotNull(logger) { "Component not created" }
        }
    }
}

// Stands in for the engine's native bridge; only its log entry point is used, passed on to Log.
package io.flutter.embedding.engine

import android.util.Log

class FlutterJNI {
    companion object {
        @JvmStatic
        fun a(message: String) {
            Log.i("Engine", message)
        }
    }
}

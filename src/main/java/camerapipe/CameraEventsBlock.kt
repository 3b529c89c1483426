package camerapipe

import android.hardware.camera2.CameraManager
import app.core.DataHolder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import supply.ValueSource
import threading.CameraThreads

/**
 * The body of a kind-24 holder's camera events flow: while collected, each camera the manager
 * reports becoming available or unavailable is sent as (camera id, available), until the camera
 * pipe's job completes.
 */
class CameraEventsBlock(@JvmField val holder: DataHolder, continuation: Continuation<*>?) :
    suspend (ProducerScope<Any?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        val manager = (holder.slot1 as ValueSource).get() as CameraManager
        val callback = object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(cameraId: String) {
                scope.trySend(Pair(cameraId, true))
            }

            override fun onCameraUnavailable(cameraId: String) {
                scope.trySend(Pair(cameraId, false))
            }
        }
        manager.registerAvailabilityCallback(callback, (holder.slot2 as CameraThreads).handler)
        val ended = (holder.slot3 as Job).invokeOnCompletion { scope.close() }
        scope.awaitClose {
            manager.unregisterAvailabilityCallback(callback)
            ended.dispose()
        }
    }
}

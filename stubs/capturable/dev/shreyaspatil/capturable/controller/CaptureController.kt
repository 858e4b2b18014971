/*
 * Capturable stand-in: dev.shreyaspatil:capturable (a Compose library that captures a composable
 * as an ImageBitmap) is not served here. This holds only the members the app calls. It captures by
 * drawing the host View into a Bitmap and cutting out the capturable node's bounds. It is not the
 * real library.
 */
package dev.shreyaspatil.capturable.controller

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.roundToInt

/** Captures the composable that carries Modifier.capturable(this). */
class CaptureController internal constructor() {
    internal var view: View? = null
    internal var coordinates: LayoutCoordinates? = null

    /**
     * Draws the host View and answers the node's part of it: at once when called on the main
     * thread, else posted to it. Fails when the node is not laid out.
     */
    fun captureAsync(): Deferred<ImageBitmap> {
        val result = CompletableDeferred<ImageBitmap>()
        val host = view
        val node = coordinates
        if (host == null || node == null || !node.isAttached) {
            result.completeExceptionally(IllegalStateException("The capturable is not laid out"))
            return result
        }
        val draw = Runnable {
            runCatching {
                val full = Bitmap.createBitmap(host.width, host.height, Bitmap.Config.ARGB_8888)
                // The whole host View is drawn, so anything painted over the node in that View
                // lands in the cut-out; the library captures only the node's own content.
                host.draw(Canvas(full))
                val bounds = node.boundsInRoot()
                val left = bounds.left.roundToInt().coerceIn(0, full.width - 1)
                val top = bounds.top.roundToInt().coerceIn(0, full.height - 1)
                val width = bounds.width.roundToInt().coerceIn(1, full.width - left)
                val height = bounds.height.roundToInt().coerceIn(1, full.height - top)
                Bitmap.createBitmap(full, left, top, width, height).asImageBitmap()
            }.fold({ result.complete(it) }, { result.completeExceptionally(it) })
        }
        if (Looper.myLooper() == Looper.getMainLooper()) draw.run() else host.post(draw)
        return result
    }
}

@Composable
fun rememberCaptureController(): CaptureController = remember { CaptureController() }

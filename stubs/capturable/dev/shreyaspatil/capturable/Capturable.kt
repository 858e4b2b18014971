/*
 * Capturable stand-in (see controller/CaptureController.kt): the modifier that marks what a
 * CaptureController captures. It is not the real library.
 */
package dev.shreyaspatil.capturable

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import dev.shreyaspatil.capturable.controller.CaptureController

/** Records the host View and this node's position for [controller]. */
fun Modifier.capturable(controller: CaptureController): Modifier = composed {
    val view = LocalView.current
    DisposableEffect(controller, view) {
        controller.view = view
        onDispose { controller.view = null }
    }
    onGloballyPositioned { controller.coordinates = it }
}

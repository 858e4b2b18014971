/*
 * Shows a row with two tappable Download and Share actions, separated by a thin divider, under an
 * ID card that is captured as an image. The caller supplies the coroutine scope, the capture
 * controller and two mutable state holders, and the class only keeps references to them. A
 * Download tap passes the controller, the downloading flag and the bitmap state to
 * downloadCapture. A Share tap passes the controller and the bitmap state to shareCapture.
 */
package com.lorlabex.profilesection

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns both MutableState holders, so changes made by the download or share calls are
 * seen by whatever else reads them.
 */
class IDCardActions(
    private val scope: CoroutineScope,
    private val captureController: CaptureController,
    private val isDownloading: MutableState<Boolean>,
    private val capturedBitmap: MutableState<Bitmap?>
) {
    /**
     * Because this is an operator extension on ColumnScope, it can only be invoked inside a
     * Column's content lambda, where Modifier.weight is available.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each action column takes weight 1f, so both split the width left over after the
            // divider. The clickable comes before padding, so the 12dp vertical padding is part of
            // the tap area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // A click lambda cannot suspend, so the capture call runs in a coroutine
                        // launched in the supplied scope. Each tap launches a new coroutine.
                        scope.launch {
                            downloadCapture(
                                captureController,
                                isDownloading,
                                capturedBitmap
                            )
                        }
                    }
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The content description is null because the "Download" label below already names
                // the action.
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Download,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFF1976D2)
                )
                Spacer(modifier = Modifier.height(8.dp))
                androidx.compose.material3.Text(
                    text = "Download",
                    color = Color(0xFF1A237E),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            // The divider has a fixed width and height and no weight, so it is laid out first and
            // keeps its size.
            VerticalDivider(
                modifier = Modifier
                    .width(1.dp)
                    .height(60.dp),
                color = Color(0xFFE0E0E0)
            )
            // Sharing is given only the controller and the bitmap state, not the downloading flag.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { scope.launch { shareCapture(captureController,capturedBitmap) } }
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Share,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFF1976D2)
                )
                Spacer(modifier = Modifier.height(8.dp))
                androidx.compose.material3.Text(
                    text = "Share",
                    color = Color(0xFF1A237E),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

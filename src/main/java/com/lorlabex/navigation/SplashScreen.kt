/*
 * Shows the app name and a small spinner on the decorated background while a single timed effect
 * waits, then hands control to the caller through one callback.
 */
package com.lorlabex.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.profilesection.APP_NAME
import com.lorlabex.ui.theme.AppDecorBackground
import kotlinx.coroutines.delay

/**
 * Shows the brand for SPLASH_MILLIS, then calls onSplashComplete once.
 */
@Composable
fun SplashScreen(onSplashComplete: () -> Unit) {
    // Keyed on Unit, the effect starts once per entry into composition. If the screen leaves
    // before the delay ends, the delay is cancelled and the callback never fires; a fresh
    // composition starts the full wait again.
    LaunchedEffect(Unit) {
        delay(SPLASH_MILLIS)
        onSplashComplete()
    }
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F8FC)), contentAlignment = Alignment.Center) {
        AppDecorBackground()
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(APP_NAME, color = Color(0xFF1565C0), fontSize = 36.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(24.dp))
            CircularProgressIndicator(color = Color(0xFF1565C0), strokeWidth = 2.dp, modifier = Modifier.size(24.dp))
        }
    }
}

/**
 * 1500 ms, which is one and a half seconds.
 */
private const val SPLASH_MILLIS = 1500L

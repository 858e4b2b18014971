/*
 * Shows the app name, a tagline and two actions over a decorated background. It holds no state and
 * makes no calls. Each button only invokes its callback, so the caller decides where sign-up and
 * login lead.
 */
package com.lorlabex.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.profilesection.APP_NAME
import com.lorlabex.ui.theme.AppDecorBackground

/**
 * The logged-out landing page: one button to sign up, one to log in.
 */
@Composable
fun GetStartedScreen(onCreateAccount: () -> Unit, onLogin: () -> Unit) {
    // The Box stacks its children, so the background fill and the decoration lie underneath the
    // centred content.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F8FC))) {
        // Composed first, so it is drawn behind the column.
        AppDecorBackground()
        // Arrangement.Center and CenterHorizontally place the whole group in the middle of the
        // screen, inside 24dp of padding.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // APP_NAME is also the splash screen's title, so both screens show the same name.
            Text(APP_NAME, color = Color(0xFF1565C0), fontSize = 30.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "Refer loans and credit cards, track your leads and earn with every approval.",
                color = Color(0xFF2C3E50), fontSize = 15.sp, textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(40.dp))
            // The filled primary button starts sign-up through onCreateAccount.
            Button(
                onClick = onCreateAccount,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
            ) {
                Text("Get Started", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The outlined button is the secondary path and calls onLogin.
            OutlinedButton(
                onClick = onLogin,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("I already have an account", color = Color(0xFF1565C0), fontSize = 16.sp)
            }
        }
    }
}

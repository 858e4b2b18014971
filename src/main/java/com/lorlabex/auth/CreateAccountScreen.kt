/*
 * Renders the sign-up form along with the frame, field and submit-button pieces that the login
 * form reuses. CreateAccountScreen keeps the five typed values in saveable state and normalises
 * some of them as they are typed. It trims them again before handing them to onCreateAccount and
 * never calls the backend itself. The caller owns the loading flag and the error text and passes
 * them back in. AuthSubmitButton turns them into a disabled button with a spinner and a red
 * message.
 */
package com.lorlabex.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.ui.theme.AppDecorBackground

/**
 * Holds only the typed text. Every field but the referral code is required; the phone keeps at
 * most 10 digits. Loading and the error come from the caller.
 */
@Composable
fun CreateAccountScreen(
    onBack: () -> Unit,
    onCreateAccount: (name: String, phone: String, email: String, password: String, referralCode: String) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToTerms: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    isLoading: Boolean,
    errorMessage: String
) {
    // rememberSaveable keeps the typed text across configuration changes and activity recreation,
    // and the password is saved along with the rest.
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var referralCode by rememberSaveable { mutableStateOf("") }

    // Recomputed on every recomposition from the current text. The referral code is left out, and
    // isNotBlank means a name of only spaces still keeps the button disabled.
    val canSubmit = !isLoading && name.isNotBlank() && phone.isNotBlank() && email.isNotBlank() && password.isNotBlank()

    AuthPage(title = "Create account", subtitle = "Join as a referral partner", onBack = onBack) {
        AuthField("Full Name", name, { name = it })
        // Non-digits are dropped before the cut, so pasting "+91 98765 43210" keeps "9198765432",
        // which is the first ten digits with the country code included.
        AuthField("Phone", phone, { input -> phone = input.filter { it.isDigit() }.take(10) }, KeyboardType.Phone)
        AuthField("Email", email, { email = it }, KeyboardType.Email)
        AuthField("Password", password, { password = it }, KeyboardType.Password, isPassword = true)
        // Upper-cased on every keystroke, so the code reaches onCreateAccount in capitals. It may
        // stay blank.
        AuthField("Referral Code (optional)", referralCode, { referralCode = it.uppercase() })
        // On submit, name, email and referral code are trimmed. The phone is already digits only.
        // The password goes through untouched, so leading or trailing spaces count.
        AuthSubmitButton(
            text = "Create Account",
            errorMessage = errorMessage,
            enabled = canSubmit,
            isLoading = isLoading,
            onClick = { onCreateAccount(name.trim(), phone, email.trim(), password, referralCode.trim()) }
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("By signing up you accept the", fontSize = 12.sp, color = Color.Gray)
            TextButton(onClick = onNavigateToTerms) { Text("Terms", fontSize = 12.sp) }
            TextButton(onClick = onNavigateToPrivacy) { Text("Privacy Policy", fontSize = 12.sp) }
        }
        TextButton(onClick = onNavigateToLogin, modifier = Modifier.fillMaxWidth()) {
            Text("Already have an account? Log in", color = Color(0xFF1565C0))
        }
    }
}

/** The shared frame of the two auth forms: back arrow, title and a scrolling column. */
@Composable
internal fun AuthPage(title: String, subtitle: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The decor is drawn first inside the Box, so the scrolling column is drawn over it.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F8FC))) {
        AppDecorBackground()
        // verticalScroll comes before padding, so the 24dp padding scrolls with the content
        // instead of staying fixed at the edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp)
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(title, color = Color(0xFF2C3E50), fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color.Gray, fontSize = 14.sp)
            Spacer(modifier = Modifier.height(24.dp))
            content()
        }
    }
}

/** The error text, if any, above the submit button, which shows a spinner while loading. */
@Composable
internal fun AuthSubmitButton(text: String, errorMessage: String, enabled: Boolean, isLoading: Boolean, onClick: () -> Unit) {
    // An empty string means no error, so callers pass "" rather than null. Only a non-empty
    // message adds the red text and its 8dp gap above the button.
    if (errorMessage.isNotEmpty()) {
        Text(errorMessage, color = Color(0xFFD32F2F), fontSize = 13.sp)
        Spacer(modifier = Modifier.height(8.dp))
    }
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
    ) {
        // The spinner replaces the label rather than sitting beside it, and the button keeps its
        // fixed 52dp height while loading.
        if (isLoading) {
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
        } else {
            Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * A single-line outlined field. With isPassword the text is masked by
 * PasswordVisualTransformation. keyboardType only picks the keyboard, so any filtering has to
 * happen in onValueChange, as the phone field does.
 */
@Composable
internal fun AuthField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(12.dp)
    )
}

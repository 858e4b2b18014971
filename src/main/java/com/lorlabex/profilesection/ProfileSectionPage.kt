package com.lorlabex.profilesection

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlabex.auth.SessionManager
import retrofit2.Response
import java.util.Locale

internal val ProfileBlue = Color(0xFF1565C0)
internal val ProfileInk = Color(0xFF1A237E)
internal val ProfileGrey = Color(0xFF6B7280)
internal val ProfileGreen = Color(0xFF2E7D32)
internal val ProfileRed = Color(0xFFD32F2F)

/**
 * The frame of the profile pages: a blue top bar with the title and a back arrow, over a light
 * background. The content column fills the space below the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileSectionPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ProfileBlue)
            )
        },
        containerColor = Color(0xFFF5F8FC)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding), content = content)
    }
}

/**
 * Fills the rest of the column with a spinner while loading, else with the message when there is
 * one. Draws nothing when neither applies.
 */
@Composable
internal fun ColumnScope.ListStatus(isLoading: Boolean, message: String?) {
    if (!isLoading && message == null) return
    Box(modifier = Modifier.fillMaxWidth().weight(1f).padding(24.dp), contentAlignment = Alignment.Center) {
        if (isLoading) {
            CircularProgressIndicator(color = ProfileBlue)
        } else {
            Text(message.orEmpty(), color = ProfileGrey, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}

/** ListStatus for a loaded list: null (a failed load) shows [failedText], an empty one [emptyText]. */
@Composable
internal fun ColumnScope.ListStatus(isLoading: Boolean, list: List<*>?, failedText: String, emptyText: String) =
    ListStatus(isLoading, if (list == null) failedText else if (list.isEmpty()) emptyText else null)

/**
 * Loads a list with [load] each time [key] changes. Answers whether it is loading and the list,
 * which is null when the load failed.
 */
@Composable
internal fun <T> rememberLoadedList(key: Any?, load: suspend () -> List<T>?): Pair<Boolean, List<T>?> {
    var isLoading by remember { mutableStateOf(true) }
    var list by remember { mutableStateOf<List<T>?>(emptyList()) }
    LaunchedEffect(key) {
        isLoading = true
        list = load()
        isLoading = false
    }
    return isLoading to list
}

/** The logged-in user's backend id from SessionManager, read once; -1 when nobody is logged in. */
@Composable
internal fun rememberUserId(): Int {
    val context = LocalContext.current
    return remember { SessionManager(context).getUserId() }
}

/**
 * Makes the call and answers what [pick] takes from the body. An HTTP failure, an empty body or a
 * connection error gives null, and so does a null from [pick].
 */
internal suspend fun <T, R> fetch(call: suspend () -> Response<T>, pick: (T) -> R?): R? = try {
    val response = call()
    response.body()?.takeIf { response.isSuccessful }?.let(pick)
} catch (e: Exception) {
    null
}

internal fun showToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/** An amount as rupees with thousands separators and two decimals: 1500.0 gives "₹1,500.00". */
internal fun rupees(amount: Double): String = "₹" + String.format(Locale.US, "%,.2f", amount)

/*
 * Keeps the whole Compose UI in one activity and passes a pending route into the navigation graph.
 * The route sits in a Compose state field, so a write from onCreate or onNewIntent recomposes
 * AppNavigation with the new value. The lambda given as onTargetRouteConsumed resets the route to
 * null, so the same route is not handed on again at the next recomposition.
 */
package com.lorlabex

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.compose.rememberNavController
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.navigation.AppNavigation
import com.lorlabex.ui.theme.Pink40
import com.lorlabex.ui.theme.Purple40
import com.lorlabex.ui.theme.PurpleGrey40

/**
 * The app's only activity. It starts AppNavigation on splash and hands on the route in
 * EXTRA_TARGET_ROUTE, from the starting intent or a later one (a notification tap).
 */
class MainActivity : ComponentActivity() {

    /**
     * Backed by mutableStateOf, so a write made outside composition still reaches the content set
     * in onCreate. Null means no route is pending.
     */
    private var targetRoute by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        targetRoute = intent.getStringExtra(EXTRA_TARGET_ROUTE)
        // Created once per onCreate and captured by the content lambda, so every screen in the
        // graph gets this same instance.
        val authManager = FirebaseAuthManager(applicationContext)
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = Purple40, secondary = PurpleGrey40, tertiary = Pink40)) {
                val navController = rememberNavController()
                AppNavigation(
                    navController = navController,
                    startDestination = "splash",
                    authManager = authManager,
                    targetRoute = targetRoute,
                    onTargetRouteConsumed = { targetRoute = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newer intent from here on. A missing extra leaves
        // any pending route as it is rather than clearing it.
        setIntent(intent)
        intent.getStringExtra(EXTRA_TARGET_ROUTE)?.let { targetRoute = it }
    }

    companion object {
        const val EXTRA_TARGET_ROUTE = "target_route"
    }
}

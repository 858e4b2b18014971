/*
 * Builds the app's navigation graph, mapping each route string to a destination content function
 * and holding state that several destinations share. That state lives above the NavHost, so the
 * same objects are passed to each route and outlast any single destination. A pending targetRoute
 * from the caller is opened once a user is logged in and the caller is told it was consumed.
 * Splash, create_account, login, main, kyc and others receive the shared userData and
 * userDataLoaded holders.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.lorlabex.auth.FirebaseAuthManager
import com.lorlabex.lead.LeadViewModel
import com.lorlabex.model.UserData

@Composable
fun AppNavigation(
    navController: NavHostController,
    startDestination: String,
    authManager: FirebaseAuthManager,
    targetRoute: String? = null,
    onTargetRouteConsumed: () -> Unit = {}
) {
    val coroutineScope = rememberCoroutineScope()
    // Starts as null; each destination given this MutableState reads and writes the same holder,
    // so a change made in one route is seen by the others.
    val userData = remember { mutableStateOf<UserData?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val userDataLoaded = remember { mutableStateOf(false) }
    // Called outside any composable destination, so it is scoped to the owner around
    // AppNavigation, and main and lead_detail get the same instance.
    val leadsViewModel: LeadViewModel = viewModel()
    
    // Shared tab state for MainScreen
    val selectedTab = remember { mutableIntStateOf(0) }
    // Kept here rather than inside main so the tab selection persists when main leaves
    // composition, for example while notifications is open, and returns.
    val previousTab = remember { mutableIntStateOf(0) }

    // Navigate to the pending target route once the user is logged in. On splash the route is
    // left for AuthRouteContent, which opens it on top of main.
    LaunchedEffect(targetRoute) {
        // Keyed on targetRoute, so it reruns only when the value changes. Example: targetRoute
        // "notifications", user logged in, current route "main": it navigates, then reports
        // consumption. If any check fails, the route stays pending.
        if (!targetRoute.isNullOrBlank() && authManager.isUserLoggedIn() && navController.currentDestination?.route != "splash") {
            navController.navigate(targetRoute) {
                // Stops a second copy of the target from being pushed if it is already on top of
                // the back stack.
                launchSingleTop = true
            }
            // Runs only after navigate, so the caller can clear the route without losing it.
            onTargetRouteConsumed()
        }
    }

    // startDestination has to equal one of the route strings declared below.
    NavHost(navController = navController, startDestination = startDestination) {
        composable("splash") {
            // The route content function returns a value that is invoked with this composable
            // scope and the back stack entry.
            AuthRouteContent(authManager, navController, targetRoute, onTargetRouteConsumed, userData, userDataLoaded)(this, it)
        }

        composable("get_started") {
            GetStartedRouteContent(navController)(this, it)
        }

        composable("create_account") {
            CreateAccountDestination(navController, coroutineScope, authManager, isLoading, errorMessage, userData, userDataLoaded)(this, it)
        }

        composable("login") {
            with(LoginRouteContent(navController, coroutineScope, authManager, isLoading, errorMessage, userData, userDataLoaded)) { Content(it) }
        }

        composable("main") {
            with(MainRouteContent(authManager, navController, leadsViewModel, userData, userDataLoaded, selectedTab, previousTab)) { Content(it) }
        }

        composable("notifications") {
            with(NotificationsRouteContent(navController)) { Content(it) }
        }

        composable("lead_messages_list") {
            AppNavigationLeadMessagesRoute(navController)
        }

        // The two placeholders have no navArgument list, so they are parsed as string arguments;
        // the entry is passed on so the route can read them.
        composable("lead_chat_detail/{leadId}/{productName}") {
            AppNavigationLeadChatRoute(navController, it)
        }

        composable("bank_accounts") {
            AppNavigationBankAccountsRoute(navController)
        }

        composable("kyc") {
            KycRouteContent(navController, coroutineScope, authManager, userData)(this, it)
        }

        composable("id_card") {
            IdCardDestination(it, navController, userData)
        }

        // Composable for bank list with category from navigation argument
        composable(
            "bankList/{categoryName}",
            arguments = listOf(navArgument("categoryName") { type = NavType.StringType })
        ) { backStackEntry ->
            BankListDestination(backStackEntry, navController, userData)
        }

        composable("lead_detail") {
            // lead_detail declares no arguments and receives the same leadsViewModel instance that
            // main uses.
            LeadDetailDestination(it, leadsViewModel, navController)
        }

        composable("bankDetails") {
            BankDetailsRouteContent(navController, userData)(this, it)
        }
        composable("help_support") {
            HelpSupportRouteContent(navController, userData)(this, it)
        }
        composable("privacy_policy") {
            PrivacyPolicyRouteContent(navController)(this, it)
        }
        composable("transaction_history") {
            TransactionHistoryRouteContent(navController)(this, it)
        }
        composable("leaderboard") {
            LeaderboardRouteContent(navController)(this, it)
        }
        composable("my_referrals") {
            MyReferralsRoute(navController, userData, it)
        }
        composable("referrals_list") {
            ReferralsListRoute(navController, userData, it)
        }
        composable("partner_tier") {
            PartnerTierRoute(navController, userData, it)
        }
        composable("applicationForm") {
            // The value returned by ProductFormDestination is invoked with the back stack entry.
            with(ProductFormDestination(navController, userData)) { invoke(it) }
        }
    }
}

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
    // Screens get this scope for their async work, so it lives as long as AppNavigation rather
    // than any single destination.
    val coroutineScope = rememberCoroutineScope()
    // State held here outlives each destination, so user data loaded on splash or login is still
    // there on main and the profile screens. It stays null until a screen loads it.
    val userData = remember { mutableStateOf<UserData?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val userDataLoaded = remember { mutableStateOf(false) }
    // Created at this level rather than per destination, so main and lead_detail share one
    // instance and lead_detail can read what main stored.
    val leadsViewModel: LeadViewModel = viewModel()
    
    // Shared tab state for MainScreen
    val selectedTab = remember { mutableIntStateOf(0) }
    // Hoisted here so MainScreen's tab choice survives navigating to another route and back.
    val previousTab = remember { mutableIntStateOf(0) }

    // Navigate to the pending target route once the user is logged in
    LaunchedEffect(targetRoute) {
        if (!targetRoute.isNullOrBlank() && authManager.isUserLoggedIn()) {
            navController.navigate(targetRoute) {
                // Keeps a repeated request for the same route from stacking a second copy on top.
                launchSingleTop = true
            }
            // Called only after navigating, so the route is cleared and not replayed when the
            // effect runs again.
            onTargetRouteConsumed()
        }
    }

    // startDestination must match one of the routes registered below.
    NavHost(navController = navController, startDestination = startDestination) {
        composable("splash") {
            SplashScreen(
                authManager = authManager,
                navController = navController,
                targetRoute = targetRoute,
                onTargetRouteConsumed = onTargetRouteConsumed,
                userData = userData,
                userDataLoaded = userDataLoaded
            )
        }

        composable("get_started") {
            GetStartedScreen(navController = navController)
        }

        composable("create_account") {
            // Login and create_account get the same isLoading and errorMessage, so a value left by
            // one screen is still set when the other opens.
            CreateAccountScreen(
                navController = navController,
                coroutineScope = coroutineScope,
                authManager = authManager,
                isLoading = isLoading,
                errorMessage = errorMessage,
                userData = userData,
                userDataLoaded = userDataLoaded
            )
        }

        composable("login") {
            LoginScreen(
                navController = navController,
                coroutineScope = coroutineScope,
                authManager = authManager,
                isLoading = isLoading,
                errorMessage = errorMessage,
                userData = userData,
                userDataLoaded = userDataLoaded
            )
        }

        composable("main") {
            MainScreen(
                authManager = authManager,
                navController = navController,
                leadsViewModel = leadsViewModel,
                userData = userData,
                userDataLoaded = userDataLoaded,
                selectedTab = selectedTab,
                previousTab = previousTab
            )
        }

        composable("notifications") {
            NotificationsScreen(navController = navController)
        }

        composable("lead_messages_list") {
            LeadMessagesListScreen(navController = navController)
        }

        composable("lead_chat_detail/{leadId}/{productName}") {
            LeadChatDetailScreen(navController = navController)
        }

        composable("bank_accounts") {
            BankAccountsScreen(navController = navController)
        }

        composable("kyc") {
            KycScreen(
                navController = navController,
                coroutineScope = coroutineScope,
                authManager = authManager,
                userData = userData
            )
        }

        composable("id_card") {
            IdCardScreen(
                navController = navController,
                userData = userData
            )
        }

        // Composable for bank list with category from navigation argument
        composable(
            "bankList/{categoryName}",
            arguments = listOf(navArgument("categoryName") { type = NavType.StringType })
        ) { backStackEntry ->
            BankListScreen(navController = navController, userData = userData)
        }

        composable("lead_detail") {
            LeadDetailScreen(
                leadsViewModel = leadsViewModel,
                navController = navController
            )
        }

        composable("bankDetails") {
            BankDetailsScreen(
                navController = navController,
                userData = userData
            )
        }
        composable("help_support") {
            HelpSupportScreen(navController = navController, userData = userData)
        }
        composable("privacy_policy") {
            PrivacyPolicyScreen(navController = navController)
        }
        composable("transaction_history") {
            TransactionHistoryScreen(navController = navController)
        }
        composable("leaderboard") {
            LeaderboardScreen(navController = navController)
        }
        composable("my_referrals") {
            MyReferralsScreen(navController = navController, userData = userData)
        }
        composable("referrals_list") {
            ReferralsListScreen(navController = navController, userData = userData)
        }
        composable("partner_tier") {
            PartnerTierScreen(navController = navController, userData = userData)
        }
        composable("applicationForm") {
            ApplicationFormScreen(navController = navController, userData = userData)
        }
    }
}

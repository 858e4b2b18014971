/*
 * Builds the signed-in main screen: a scaffold with a floating bottom bar, where the caller's
 * selectedTab index picks one of five tab screens. On first composition it sets up notification
 * channels, asks for notification permission on Android 13+, and sends the device's FCM token to
 * the backend. Two loops keyed on the stored user id poll the backend. One runs every 5 seconds
 * and shows each unread notification once. The other runs every 4 seconds, logs the user out when
 * blocked and reports changed profile fields through onUserDataUpdate. Tab state is owned by the
 * caller, and the old tab is recorded through onPreviousTabSelected before onTabSelected so the
 * category tab's back action can return to it.
 */
package com.lorlabex.navigation

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.lorlabex.category.CategoryScreen
import com.lorlabex.home.HomeScreenWithFirebase
import com.lorlabex.home.WalletScreen
import com.lorlabex.lead.LeadViewModel
import com.lorlabex.lead.LeadsDashboardScreen
import com.lorlabex.model.UserData
import com.lorlabex.profilesection.ProfileScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * selectedTab and previousTab are not stored here, so the caller must feed the values it receives
 * from onTabSelected and onPreviousTabSelected back in, or tapping a tab changes nothing on
 * screen.
 */
@Composable
fun MainScreenWithTabs(
    userData: UserData,
    onLogout: () -> Unit,
    onStartKYC: () -> Unit,
    navController: NavHostController,
    onUserDataUpdate: (UserData) -> Unit = {}, // Refreshes UI when backend updates wallet/status
    onViewIDCard: () -> Unit = {},
    leadsViewModel: LeadViewModel,
    selectedTab: Int = 0,                  // currently active tab index
    onTabSelected: (Int) -> Unit = {},
    previousTab: Int = 0,
    onPreviousTabSelected: (Int) -> Unit = {}
) {
    val context = LocalContext.current

    // Initialize SessionManager to check process safe user details
    val sessionManager = remember { com.lorlabex.auth.SessionManager(context) }
    // This is read on every recomposition, and the code treats -1 as no user, which skips the
    // token sync and both pollers. Because the pollers are keyed on this value, a different id
    // cancels and restarts them.
    val currentUserId = sessionManager.getUserId()

    // Request Android 13+ Notification Permission
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            android.util.Log.d("MainScreenWithTabs", "POST_NOTIFICATIONS granted: $isGranted")
        }
    )

    // Setup local channels and request system permission
    LaunchedEffect(Unit) {
        // The key Unit never changes, so this setup runs once each time the screen enters
        // composition, not on recompositions.
        com.lorlabex.utils.LocalNotificationHelper.createNotificationChannels(context)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the check. A denial is only logged, and the pollers run either way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Configure and fetch Firebase Messaging Token
        if (currentUserId != -1) {
            // The token arrives asynchronously in a Task listener. The upload then runs in a new
            // IO scope not tied to this composable, so it is not cancelled when the screen leaves.
            // A failed fetch or upload is not retried until this effect runs again.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val fcmToken = task.result
                    android.util.Log.d("FCM_TOKEN", "Syncing FCM token")
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                        try {
                            com.lorlabex.network.ApiClient.apiService.updateFcmToken(
                                userId = currentUserId.toString(),
                                fcmToken = fcmToken,
                                partnerId = "lorlabex_finance"
                            )
                        } catch (e: Exception) {
                            android.util.Log.e("FCM_TOKEN", "Error syncing token: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    // Safety set to keep track of shown notification IDs so we don't spam on every poll
    var shownNotificationIds by remember { mutableStateOf(setOf<String>()) }

    // Polling loop every 5 seconds to fetch notifications
    LaunchedEffect(currentUserId) {
        // Without a stored user there is nothing to poll, so the effect ends at once.
        if (currentUserId == -1) return@LaunchedEffect

        while (true) {
            // Leaving composition cancels the coroutine, and then this check or the delay below
            // ends the loop.
            if (!isActive) break
            try {
                val response = com.lorlabex.network.ApiClient.apiService.getNotifications(currentUserId)
                if (response.isSuccessful) {
                    // A successful response with no body counts as an empty list, so nothing is
                    // shown.
                    val apiList = response.body() ?: emptyList()
                    // The shown-id set is remembered state, so it survives recompositions but
                    // starts empty each time the screen re-enters composition, and notifications
                    // still unread on the server are then shown again. The filter runs before the
                    // loop, so an id repeated in one response passes twice.
                    val unreadList = apiList.filter { !it.isRead && !shownNotificationIds.contains(it.id) }
                    
                    for (notif in unreadList) {
                        // The id is recorded before the notification is posted, so the next poll
                        // skips it even if posting fails.
                        shownNotificationIds = shownNotificationIds + notif.id
                        // The system needs an Int id, so the string id is mapped through hashCode,
                        // which gives the same Int for the same id on every poll.
                        com.lorlabex.utils.LocalNotificationHelper.showNotification(
                            context = context,
                            title = notif.title,
                            message = notif.message,
                            type = notif.type,
                            notificationId = notif.id.hashCode()
                        )
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("MainScreenWithTabs", "System Notification poll error: ${e.message}")
            }
            // The wait follows every attempt, successful or not, so the real period is 5 seconds
            // plus the request time.
            kotlinx.coroutines.delay(5000)
        }
    }

    // The poller keeps running across recompositions, so it reads the newest user data and
    // callback through these rather than those of its first run.
    val latestUserData by rememberUpdatedState(userData)
    // If the caller does not pass the updated UserData back in, latestUserData stays old and the
    // poller keeps calling onUserDataUpdate on every cycle.
    val latestOnUserDataUpdate by rememberUpdatedState(onUserDataUpdate)

    // Global Background User Status Poller
    // Checks every 4 seconds regardless of which tab is active!
    LaunchedEffect(currentUserId) {
        // Same guard as the notification poller, since the user request needs a real id.
        if (currentUserId == -1) return@LaunchedEffect
        
        while (true) {
            if (!isActive) break
            try {
                val response = com.lorlabex.network.ApiClient.apiService.getUser(
                    com.lorlabex.network.GetUserRequest(userId = currentUserId)
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    
                    // 1. Auto-Logout if Blocked
                    if (body != null && !body.status || body?.isBlocked == true) {
                        android.util.Log.w("MainScreenWithTabs", "User blocked by Admin! Auto-logging out...")
                        // The toast and the caller's logout touch the UI, so they run on the main
                        // dispatcher.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                context,
                                body?.message ?: "Your account has been blocked by Admin.",
                                Toast.LENGTH_LONG
                            ).show()
                            onLogout()
                        }
                        // Stopping the loop keeps logout from firing again every 4 seconds.
                        // Polling only resumes if the user id key changes or the screen re-enters
                        // composition.
                        break
                    }

                    // 2. Refetch & Sync User Changes (Wallet/KYC status)
                    val userObj = body?.user
                    // Only a success status with a user object is synced. A false status has
                    // already been handled above.
                    if (body != null && body.status && userObj != null) {
                        // Fields the server leaves null keep their current values, except
                        // kycStatus, which falls back to NOT_STARTED and is upper-cased
                        // ("approved" becomes "APPROVED"). userId is always taken from the
                        // server's id.
                        val freshUserData = com.lorlabex.model.UserData(
                            userId = userObj.id.toString(),
                            fullName = userObj.fullName ?: latestUserData.fullName,
                            email = userObj.email ?: latestUserData.email,
                            phone = userObj.phone ?: latestUserData.phone,
                            agentCode = userObj.agentCode ?: latestUserData.agentCode,
                            walletAmount = userObj.walletAmount ?: latestUserData.walletAmount,
                            totalEarnings = userObj.totalEarnings ?: latestUserData.totalEarnings,
                            withdrawn = userObj.withdrawn ?: latestUserData.withdrawn,
                            kycStatus = (userObj.kycStatus ?: "NOT_STARTED").uppercase(),
                            referredBy = userObj.referredBy ?: latestUserData.referredBy
                        )
                        
                        // Only trigger update in Head compose if values actually changed!
                        if (freshUserData != latestUserData) {
                            // The caller is expected to store this and recompose with it, which
                            // also refreshes latestUserData for the next comparison.
                            latestOnUserDataUpdate(freshUserData)
                        }
                    }
                }
            } catch (e: Exception) {
                // Network or parsing errors are only logged, and polling continues after the
                // delay.
                android.util.Log.e("MainScreenWithTabs", "Global user poll error: ${e.message}")
            }
            // Wait 4 seconds before next status check
            kotlinx.coroutines.delay(4000)
        }
    }

    // The bottom-bar handler records the current tab as previous before switching, and the Home
    // shortcuts do the same. The category back action depends on that order.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.navigationBars),
        bottomBar = {
            FloatingBottomNavigation(
                selectedIndex = selectedTab,
                onTabSelected = { index ->
                    onPreviousTabSelected(selectedTab) // Record previous tab
                    onTabSelected(index)               // Change active tab
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // An index outside 0..4 matches no branch and leaves the content area empty.
            when (selectedTab) {
                0 -> {
                    // A positive wallet amount wins. Otherwise earnings minus withdrawn is used,
                    // clamped at zero. With wallet 0.0, earnings 1500.0 and withdrawn 500.0 the
                    // result is 1000.0. With withdrawn 2000.0 it is 0.0.
                    val balance = if (userData.walletAmount > 0.0) {
                        userData.walletAmount
                    } else {
                        (userData.totalEarnings - userData.withdrawn).coerceAtLeast(0.0)
                    }
                    // Double's default toString is used with no rounding, so the text looks like
                    // "₹1000.0".
                    val displayBalance = "₹$balance"

                    // "leaderboard" and "my_referrals" get their own routes, and any other value
                    // is treated as a category in the bankList route. The bankDetails route takes
                    // no argument, so the product is put into SelectedProductHolder before
                    // navigating.
                    HomeScreenWithFirebase(
                        userName = userData.fullName,
                        totalBalance = displayBalance,
                        onCategoryClick = { actionOrCategory ->
                            // ✅ Using /bankList/{category} for Bank Cards/Loans/Credit Cards
                            when(actionOrCategory) {
                                "leaderboard" -> navController.navigate("leaderboard")
                                "my_referrals" -> navController.navigate("my_referrals")
                                else -> navController.navigate("bankList/$actionOrCategory")
                            }
                        },
                        onProductClick = { product ->
                            // ✅ Using Holder for Loan Details
                            SelectedProductHolder.setProduct(product)
                            navController.navigate("bankDetails")
                        },
                        onViewAllClick = {
                            onPreviousTabSelected(selectedTab)
                            onTabSelected(2) // Category tab
                        },
                        onWalletClick = {
                            onPreviousTabSelected(selectedTab)
                            onTabSelected(3) // Wallet tab
                        },
                        onProfileClick = {
                            onPreviousTabSelected(selectedTab)
                            onTabSelected(4) // Profile tab
                        },
                        onNotificationClick = {
                            // ⚡ Notification bell click
                            navController.navigate("notifications")
                        }
                    )
                }

                // The lead_detail route takes no id, so the chosen lead is passed through the
                // shared view model, set before navigating.
                1 -> LeadsDashboardScreen(
                    onLeadClick = { lead ->
                        leadsViewModel.selectLead(lead)
                        navController.navigate("lead_detail")
                    },
                    onChatClick = {
                        navController.navigate("lead_messages_list")
                    }
                )

                // Back switches to previousTab without recording a new previous tab, so
                // previousTab keeps its value. With the default of 0 it returns to Home.
                2 -> CategoryScreen(
                    onViewAllLoans = { categoryName -> navController.navigate("bankList/$categoryName") },
                    onBackClick = {
                        // Go back to previous tab
                        onTabSelected(previousTab)
                    }
                )

                // Unlike Home, the wallet tab receives raw userData and does its own display of
                // amounts.
                3 -> WalletScreen(
                    userData = userData,
                    onBankAccountsClick = {
                        navController.navigate("bank_accounts") // ✅ Linked to Bank Account Screen
                    }
                )

                // Logout and KYC actions are passed straight through, so the profile tab triggers
                // the same logout as the blocked-user path.
                4 -> ProfileScreen(
                    userData = userData,
                    onStartKYC = onStartKYC,
                    onLogout = onLogout,
                    navController = navController,
                    onIDCardClick = onViewIDCard
                )
            }
        }
    }
}

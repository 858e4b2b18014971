/*
 * Shows the details of the product held in SelectedProductHolder and wires its apply and back
 * actions to the navigation controller and its referral code to the shared user state. The holder
 * is read when the route composes, so a screen that navigates here must set the product first. If
 * the product is null, a centered "Product not found" message is shown instead.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.category.FirebaseBankDetailsScreen
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.model.UserData

/**
 * Isolated route extracted from AppNavigation.kt.
 */
class BankDetailsRouteContent(
    private val navController: NavHostController,
    private val userData: MutableState<UserData?>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    // The holder is copied into a local val so that the null check below
                    // smart-casts it for the screen call.
                    val product = SelectedProductHolder.product

                    if (product != null) {
                        // The referral code is read from userData.value during composition, so it
                        // follows changes to that state. While no user or agent code is loaded, a
                        // fixed fallback code is passed instead.
                        FirebaseBankDetailsScreen(
                            product = product,
                            onApplyClick = {
                                // Navigate to the application form
                                navController.navigate("applicationForm")
                            },
                            onBackClick = { navController.popBackStack() },
                            onShareClick = { },
                            userReferralCode = userData.value?.agentCode ?: "CK2026089",
                        )
                    } else {
                        // Fallback if no product selected
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("Product not found")
                        }
                    }
    }
}

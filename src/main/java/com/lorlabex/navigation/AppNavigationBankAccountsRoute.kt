/*
 * Hosts the bank accounts screen as a navigation destination and makes its back action pop the
 * current back stack entry.
 */
package com.lorlabex.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lorlabex.wallet.BankAccountsScreen

@Composable
internal fun AppNavigationBankAccountsRoute(
    navController: NavHostController,
) {
    BankAccountsScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}

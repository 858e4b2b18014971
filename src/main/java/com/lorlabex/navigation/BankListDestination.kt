/*
 * Shows the bank list for one category, taking the category from the route argument and the agent
 * code from the shared user data. Each action is a remembered callback passed to BankListScreen. A
 * chosen product is stored in SelectedProductHolder before navigating to "bankDetails", because
 * that route string carries no product argument.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.bankData.BankListScreen
import com.lorlabex.category.FirebaseProduct
import com.lorlabex.model.UserData

/** Bank list destination for the category passed in the "categoryName" argument. */
@Composable
internal fun AnimatedContentScope.BankListDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    userDataDelegate: MutableState<UserData?>
) {
    // A missing arguments bundle or a missing "categoryName" key both give an empty category name.
    val categoryName = backStackEntry.arguments?.getString("categoryName") ?: ""
    // Keying remember on navController keeps the same lambda across recompositions and rebuilds it
    // only when the controller changes.
    val onProductClick: (FirebaseProduct) -> Unit = remember(navController) {
        { product: FirebaseProduct ->
            SelectedProductHolder.setProduct(product)
            navController.navigate("bankDetails")
        }
    }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onGoToHome: () -> Unit = remember { {} }
    val userData = userDataDelegate.value
    // The agent code is empty while the user data is still null.
    val agentCode = userData?.agentCode ?: ""
    val onCategoryChange: (String) -> Unit = remember(navController) {
        { newCategory: String ->
            navController.navigate("bankList/$newCategory")
        }
    }

    BankListScreen(
        categoryName = categoryName,
        onProductClick = onProductClick,
        onBack = onBack,
        onGoToHome = onGoToHome,
        agentCode = agentCode,
        onCategoryChange = onCategoryChange
    )
}

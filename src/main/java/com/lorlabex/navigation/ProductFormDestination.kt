/*
 * Shows the loan application form that fits the product stored in SelectedProductHolder, or a
 * centred message when no product is stored. The form's back action pops the nav stack. A
 * successful submit returns to the "main" route. The signed-in user's agent code is passed as the
 * referral code. Control goes from the stored product, through a normalised category key, to one
 * of the form screens.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorlabex.bankData.ApplicationFormScreen
import com.lorlabex.bankData.DetailedBusinessLoanFormScreen
import com.lorlabex.bankData.DetailedHomeLoanFormScreen
import com.lorlabex.bankData.DetailedPersonalLoanFormScreen
import com.lorlabex.model.UserData

/**
 * Product form destination — product + single referral code, from SelectedProductHolder.
 * By category: Home/LAP/property always get a "detailed" form; Personal/Business get one only
 * without a redirect url; everything else gets the generic application form.
 */
class ProductFormDestination(
    private val navController: NavHostController,
    private val userData: MutableState<UserData?>,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        val product = SelectedProductHolder.product
        if (product == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Product not found. Please try again.")
            }
        } else {
            // A null category becomes empty, then it is trimmed and lowercased so the checks below
            // ignore case and padding; for example, " Home Loan " becomes "home loan".
            val categoryKey = (product.category ?: "").trim().lowercase()

            // Reading userData.value during composition means a change to the user state
            // recomposes the form with the new code. When there is no user or no agent code, the
            // fixed default code is passed instead.
            val actualReferralCode = userData.value?.agentCode ?: "CK2026001"

            // The lambda is remembered per navController, so the same instance survives
            // recomposition. The trailing Unit makes it return Unit instead of the Boolean from
            // popBackStack.
            val onBack = remember(navController) { { navController.popBackStack(); Unit } }
            // A successful submit navigates to "main" and pops up to and including any existing
            // "main" entry, so the form and the old main screen leave the back stack.
            val onComplete = remember(navController) {

                { navController.navigate("main") { popUpTo("main") { inclusive = true } } }
            }

            // Home/LAP/property always use a detailed form; Personal/Business only when no redirect url is available.
            val hasValidRedirectUrl = product.hasValidRedirectUrl
            // Matching is by substring, so any key that contains one of these words counts, such
            // as "lap loan".
            val isHomeOrLap = categoryKey.contains("home") ||
                    categoryKey.contains("lap") ||
                    categoryKey.contains("property")
            val isPersonalOrBusiness = categoryKey.contains("personal") ||
                    categoryKey.contains("business")

            // For example, "personal loan" with a valid redirect url skips this branch and gets
            // the generic form; without a valid redirect url it gets the detailed personal form.
            if (isHomeOrLap || (isPersonalOrBusiness && !hasValidRedirectUrl)) {

                // Order matters here: a key such as "personal home loan" gets the personal form,
                // because personal and business are checked before home.
                when {
                    categoryKey.contains("personal") -> {
                        DetailedPersonalLoanFormScreen(
                            product = product,
                            onBackClick = onBack,
                            onSubmitSuccess = onComplete,
                            userReferralCode = actualReferralCode
                        )
                    }

                    categoryKey.contains("business") -> {
                        DetailedBusinessLoanFormScreen(
                            product = product,
                            onBackClick = onBack,
                            onSubmitSuccess = onComplete,
                            userReferralCode = actualReferralCode
                        )
                    }

                    isHomeOrLap -> {
                        DetailedHomeLoanFormScreen(
                            product = product,
                            onBackClick = onBack,
                            onSubmitSuccess = onComplete,
                            userReferralCode = actualReferralCode
                        )
                    }

                    else -> {
                        ApplicationFormScreen(
                            product = product,
                            onBackClick = onBack,
                            onSubmitSuccess = onComplete,
                            userReferralCode = actualReferralCode
                        )
                    }

                }

            } else {
                // This runs for keys that match none of the five words, such as "gold loan".
                ApplicationFormScreen(
                    product = product,
                    onBackClick = onBack,
                    onSubmitSuccess = onComplete,
                    userReferralCode = actualReferralCode
                )
            }
        }
    }
}

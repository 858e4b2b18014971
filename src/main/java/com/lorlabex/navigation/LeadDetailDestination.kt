/*
 * Shows the lead that LeadViewModel currently has selected. The screen expects the selection to be
 * set before this route is reached, and draws nothing when selectedLead is null.
 */
package com.lorlabex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorlabex.lead.LeadDetailScreen
import com.lorlabex.lead.LeadViewModel

/** Lead detail destination; renders nothing when no lead is selected. */
@Composable
internal fun AnimatedContentScope.LeadDetailDestination(
    backStackEntry: NavBackStackEntry,
    leadsViewModel: LeadViewModel,
    navController: NavHostController
) {
    val lead = leadsViewModel.selectedLead
    if (lead != null) {
        LeadDetailScreen(
            lead = lead,
            onBack = remember(leadsViewModel, navController) {
                {
                    // Back clears the selection and then pops the route, so the view model keeps
                    // no selected lead after the user leaves this screen.
                    leadsViewModel.clearSelection()
                    navController.popBackStack()
                }
            }
        )
    }
}

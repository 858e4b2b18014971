/*
 * Keeps the currently chosen lead as Compose state, which screens reading it observe.
 */
package com.lorlabex.lead

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class LeadViewModel : ViewModel() {
    
    var selectedLead by mutableStateOf<Lead?>(null)
        /**
         * Only selectLead and clearSelection can change it, and null means no lead is chosen.
         */
        private set
    
    fun selectLead(lead: Lead) {
        selectedLead = lead
    }
    
    fun clearSelection() {
        selectedLead = null
    }
}

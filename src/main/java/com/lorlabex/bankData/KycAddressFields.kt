/*
 * Renders the KYC and address step as controlled fields. Each OutlinedTextField shows the value
 * the caller passes in and reports edits through its callback, so a field changes only when the
 * caller writes an accepted value back. Aadhar, PAN and PIN code edits are filtered before their
 * callbacks run, while both addresses pass through unchanged. The residence type is read-only and
 * set from a dropdown. That dropdown's open flag is the only state held here, and it is handed to
 * ResidenceTypeTrailingIcon and ResidenceTypeMenuItems.
 */
package com.lorlabex.bankData

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Step 2 of the home-loan form: Aadhaar, PAN, both addresses, PIN code and the residence type
 * picked from a menu. The values are the caller's; each edit goes to its on...Change callback.
 */
@Composable
fun KycAddressFields(
    aadharNumber: String,
    onAadharChange: (String) -> Unit,
    panNumber: String,
    onPanChange: (String) -> Unit,
    currentAddress: String,
    onCurrentAddressChange: (String) -> Unit,
    permanentAddress: String,
    onPermanentAddressChange: (String) -> Unit,
    pincode: String,
    onPincodeChange: (String) -> Unit,
    residenceType: String,
    onResidenceTypeChange: (String) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The filters on the two fields below check only an upper length bound, so partial entries
        // pass on every keystroke. For example, "1234" is handed to onAadharChange and "ABC" to
        // onPanChange. A complete 12-digit Aadhar or 10-character PAN is not required before the
        // callback runs.
        Text("KYC Details", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2C3E50))
        // An edit longer than 12 characters or holding any non-digit is dropped whole, so a
        // pasted "1234 5678 9012" leaves the old value. An empty string passes, so the field
        // can be cleared. isDigit also accepts non-ASCII Unicode digits.
        OutlinedTextField(value = aadharNumber, onValueChange = { if (it.length <= 12 && it.all { c -> c.isDigit() }) onAadharChange(it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Aadhar Number") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp))
        // The 10-character limit is checked on the raw input before uppercasing. No character
        // filter applies, so digits and symbols are stored as typed.
        OutlinedTextField(value = panNumber, onValueChange = { if (it.length <= 10) onPanChange(it.uppercase()) }, modifier = Modifier.fillMaxWidth(), label = { Text("PAN Number") }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters), singleLine = true, shape = RoundedCornerShape(12.dp))

        // Both address fields send every edit unchanged to their callbacks. Sentence
        // capitalisation only shapes what the keyboard offers, not what is stored.
        Text("Residential Details", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2C3E50))
        // Not singleLine and unfiltered, so Enter adds a newline to the stored address.
        OutlinedTextField(value = currentAddress, onValueChange = { onCurrentAddressChange(it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Current Address") }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences), minLines = 2, shape = RoundedCornerShape(12.dp))
        // Permanent Address is independent of Current Address: typing in one never writes the
        // other, so the same address must be entered twice.
        OutlinedTextField(value = permanentAddress, onValueChange = { onPermanentAddressChange(it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Permanent Address") }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences), minLines = 2, shape = RoundedCornerShape(12.dp))
        // Same rule as the Aadhar field with a 6-digit cap: any edit with a non-digit or a
        // seventh character is ignored.
        OutlinedTextField(value = pincode, onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) onPincodeChange(it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Pincode") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp))

        // This inner Column uses Arrangement.Top instead of spacedBy, so the Residence Type label
        // sits directly on its field. The parent's 12dp gap applies only between this block and
        // the PIN code field.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shared by the trailing icon and the menu items so either can open or close the
            // menu. It is remembered only here, so it starts false each time this block enters
            // composition.
            val expanded = remember { mutableStateOf(false) }
            // The asterisk is text only; an empty residenceType renders as an empty field with no
            // error.
            Text(text = "Residence Type *", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2C3E50))
            // The Box is the DropdownMenu's parent, so the menu is placed against the field rather
            // than the whole Column.
            Box(contentAlignment = Alignment.TopStart) {
                // Read-only field; the value is chosen from the dropdown menu
                OutlinedTextField(
                    value = residenceType,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { ResidenceTypeTrailingIcon(expanded) },
                    shape = RoundedCornerShape(12.dp)
                )

                // Dismissing writes false into the shared flag and leaves residenceType unchanged.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // onResidenceTypeChange is forwarded as given, so the value it reports goes
                    // straight to the caller's state.
                    ResidenceTypeMenuItems(onResidenceTypeChange, expanded)
                }
            }
        }
    }
}

/*
 * Draws the loan and property part of the form as a controlled, stateless section: each field
 * shows the value the caller passes in, and each edit is filtered before it reaches the matching
 * on...Change callback. The caller must store the accepted value and recompose, or the field will
 * not change. The only local state is the menu's expanded flag. That one MutableState is handed to
 * the field's trailing icon, the DropdownMenu and LoanPurposeMenuItems, so all of them see and
 * change the same open or closed state.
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
import androidx.compose.runtime.MutableState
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
 * Card content for the loan and property section of the home loan form (step 3): the loan purpose
 * picked from a menu, property value, required amount, property address and PIN code. The values
 * are the caller's; each edit goes to its on...Change callback.
 */
@Composable
fun LoanDetailsFields(
    loanPurpose: String,
    onLoanPurposeChange: (String) -> Unit,
    propertyValue: String,
    onPropertyValueChange: (String) -> Unit,
    requiredLoanAmount: String,
    onRequiredLoanAmountChange: (String) -> Unit,
    propertyAddress: String,
    onPropertyAddressChange: (String) -> Unit,
    propertyPinCode: String,
    onPropertyPinCodeChange: (String) -> Unit
) {
    // The outer column puts a 12dp gap between the title, the purpose block and each of the four
    // text fields.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(
        12.dp), horizontalAlignment = Alignment.Start) {
        // Opaque RGB 44, 62, 80 is the same colour as the 0xFF2C3E50 used for headings in the
        // other screens.
        val color = Color(red = 44, green = 62, blue = 80, alpha = 255)
        val fontSize = 16.sp
        val fontWeight = FontWeight.Bold
        Text("Loan & Property Details", color = color, fontSize = fontSize, fontWeight = fontWeight)
        // The inner column has no spacing, so the "Loan Purpose *" label sits directly on top of
        // its field instead of 12dp above it.
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // `remember` keeps the menu's open flag across recompositions. It starts closed
            // and is not restored after the composition is recreated.
            val expanded: MutableState<Boolean> = remember({ mutableStateOf(value = false)})
            val color2 = Color(red = 44, green = 62, blue = 80, alpha = 255)
            val fontSize2 = 13.sp
            val fontWeight2 = FontWeight.Bold
            Text("Loan Purpose *", color = color2, fontSize = fontSize2, fontWeight = fontWeight2)
            // The Box is the parent that DropdownMenu anchors to, so the menu opens under the
            // purpose field.
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                val value = loanPurpose
                val lambda = { _: String -> };
                val modifier = Modifier.fillMaxWidth()
                val readOnly = true;
                val shape = RoundedCornerShape(12.dp)
                // The icon gets the same `expanded` state as the menu below, so both read and
                // change one flag.
                val trailingIcon = @Composable { LoanPurposeTrailingIcon(expanded = expanded) }
                // The field is read-only and its change handler discards input. The shown
                // purpose changes only through the menu items, which call `onLoanPurposeChange`.
                OutlinedTextField(value = value, onValueChange = lambda, modifier = modifier, readOnly = readOnly, trailingIcon = trailingIcon, shape = shape)
                // Tapping outside or pressing back closes the menu without changing
                // `loanPurpose`.
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false}) {
                    // The items get both the caller's callback and the shared flag, which is the
                    // only path by which a purpose is picked.
                    LoanPurposeMenuItems(onLoanPurposeChange = onLoanPurposeChange, expanded = expanded)
                }
            }
        }
        val value2 = propertyValue
        // Input that is not all digits is dropped, so the field keeps its previous text ("12a"
        // leaves "12"). An empty string passes `all`, so the field can still be cleared.
        val lambda2 = { it: String -> if (it.all(Char::isDigit)) onPropertyValueChange(it)}
        // The number keyboard only suggests digits. Pasted or hardware-keyboard text still reaches
        // lambda2, which is what actually rejects it.
        OutlinedTextField(
            value = value2, onValueChange = lambda2, modifier = Modifier.fillMaxWidth(), label = { Text("Property Value *") }, prefix = { Text("₹ ") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp))
        val value3 = requiredLoanAmount
        // Same digits-only rule as the property value, with no length limit.
        val lambda3 = { it: String -> if (it.all(Char::isDigit)) onRequiredLoanAmountChange(it)}
        // The "₹ " prefix is only drawn in the field and is never part of the string sent to
        // onRequiredLoanAmountChange.
        OutlinedTextField(
            value = value3, onValueChange = lambda3, modifier = Modifier.fillMaxWidth(), label = { Text("Required Loan Amount *") }, prefix = { Text("₹ ") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp))
        val value4 = propertyAddress
        // The address is stored unfiltered. `minLines = 2` sets the field's minimum height,
        // not a validation rule.
        val lambda4 = { it: String -> onPropertyAddressChange(it)}
        // The field is not single-line, so Enter adds a newline and that newline is passed on to
        // the caller unchanged.
        OutlinedTextField(
            value = value4, onValueChange = lambda4, modifier = Modifier.fillMaxWidth(), label = { Text("Property Address *") }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences), minLines = 2, shape = RoundedCornerShape(12.dp))
        // Length is checked before digits, so "1234567" is rejected even though it is all
        // digits. An empty value is accepted.
        val value5 = propertyPinCode
        // PIN codes are limited to six digits
        val lambda5 = { it: String -> if (it.length <= 6 && it.all(Char::isDigit)) onPropertyPinCodeChange(it)}
        // Typing a seventh digit after "560001" never reaches the callback, so the field keeps
        // showing "560001".
        OutlinedTextField(
            value = value5, onValueChange = lambda5, modifier = Modifier.fillMaxWidth(), label = { Text("Property PIN Code *") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, shape = RoundedCornerShape(12.dp))
    }
}

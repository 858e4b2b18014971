/*
 * Renders the form for adding a bank account and validates it before handing a new BankAccount to
 * the caller. The class keeps no state of its own: every field value and the error flag and
 * message live in MutableState objects passed in, so the caller owns them and any write here
 * recomposes whatever reads them. Text fields clean their input as it is typed. Pressing the
 * button runs the checks in a fixed order and either shows one error message or calls onSave.
 */
package com.lorlabex.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.model.BankAccount

/**
 * Both callbacks come from the caller, and this class never clears the fields or calls onDismiss
 * after a successful onSave, so closing or resetting after saving is left to the caller.
 */
internal class AddBankAccountDialogContent(
    private val onSave: (BankAccount) -> Unit,
    private val onDismiss: () -> Unit,
    private val accountHolderName: MutableState<String>,
    private val accountNumber: MutableState<String>,
    private val confirmAccountNumber: MutableState<String>,
    private val ifscCode: MutableState<String>,
    private val bankName: MutableState<String>,
    private val showError: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) {
    /**
     * Reads each state's value during composition, so a change to any of them, from here or from
     * the caller, redraws the form with the new values.
     */
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Add Bank Account",
                    color = Color(0xFF2C3E50),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only calls onDismiss and leaves every field as it was, so the caller decides
                // whether entered text survives a reopen.
                IconButton(onClick = onDismiss, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Default.Close, contentDescription = "Close")
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            OutlinedTextField(
                value = accountHolderName.value,
                onValueChange = { accountHolderName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Account Holder Name") },
                placeholder = { Text("Enter account holder name") },
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Drops every character for which isDigit is false, so pasting "1234-5678 90" stores
            // "1234567890". Unicode digits from other scripts also pass this test.
            OutlinedTextField(
                value = accountNumber.value,
                onValueChange = { input -> accountNumber.value = input.filter { it.isDigit() } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Account Number") },
                placeholder = { Text("Enter account number") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Cleaned the same way as the account number. The field turns red only while it is
            // non-empty and differs from the account number: "12345" against "123456789" is
            // flagged, but an empty field is not.
            OutlinedTextField(
                value = confirmAccountNumber.value,
                onValueChange = { input -> confirmAccountNumber.value = input.filter { it.isDigit() } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Confirm Account Number") },
                placeholder = { Text("Re-enter account number") },
                isError = confirmAccountNumber.value.isNotEmpty() && confirmAccountNumber.value != accountNumber.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Uppercases the input and then keeps only letters and digits, so " abcd-0123456"
            // becomes "ABCD0123456", which is 11 characters.
            OutlinedTextField(
                value = ifscCode.value,
                onValueChange = { input -> ifscCode.value = input.uppercase().filter { it.isLetterOrDigit() } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("IFSC Code") },
                placeholder = { Text("Enter IFSC code") },
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(
                value = bankName.value,
                onValueChange = { bankName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Bank Name") },
                placeholder = { Text("Enter bank name") },
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFE3F2FD)
            ) {
                Text(
                    text = "Your bank account will be verified before use.",
                    modifier = Modifier.padding(12.dp),
                    fontSize = 12.sp
                )
            }
            // errorMessage keeps its last text even when showError is false, so only the flag
            // decides whether a message is visible.
            if (showError.value) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = errorMessage.value,
                    color = Color.Red,
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Clears the error flag first, so a press that passes every check leaves no stale
            // message on screen.
            Button(
                onClick = {
                    showError.value = false
                    when {
                        // The when stops at the first failing check, so only one message is shown
                        // at a time. A name of "   " fails here because isBlank treats
                        // whitespace-only text as blank, even though other fields may also be
                        // wrong.
                        accountHolderName.value.isBlank() -> {
                            showError.value = true
                            errorMessage.value = "Please enter account holder name"
                        }
                        // The digit filter has already removed spaces, so this check is true only
                        // when the account number is empty.
                        accountNumber.value.isBlank() -> {
                            showError.value = true
                            errorMessage.value = "Please enter account number"
                        }
                        // Runs before the confirmation check, so "12345678" (8 digits) reports the
                        // length error even if the confirmation differs.
                        accountNumber.value.length < 9 -> {
                            showError.value = true
                            errorMessage.value = "Account number must be at least 9 digits"
                        }
                        // Compares the two filtered strings exactly. Because the account number
                        // already has at least 9 digits at this point, an empty confirmation also
                        // ends up here.
                        accountNumber.value != confirmAccountNumber.value -> {
                            showError.value = true
                            errorMessage.value = "Account numbers do not match"
                        }
                        ifscCode.value.isBlank() -> {
                            showError.value = true
                            errorMessage.value = "Please enter IFSC code"
                        }
                        // The length counts characters left after filtering, so "ABCD012345" (10)
                        // fails and "ABCD0123456" (11) passes. The contents of the code are not
                        // checked any further.
                        ifscCode.value.length != 11 -> {
                            showError.value = true
                            errorMessage.value = "IFSC code must be 11 characters"
                        }
                        // Only a blank bank name is rejected, and surrounding spaces are removed
                        // when the account is saved.
                        bankName.value.isBlank() -> {
                            showError.value = true
                            errorMessage.value = "Please enter bank name"
                        }
                        else -> {
                            // Reached only when every check above passes. The name and bank name
                            // are saved trimmed, so "  X Bank " is stored as "X Bank". Each new
                            // account is built as not verified with status "pending", and its
                            // creation time is the current epoch time in milliseconds.
                            onSave(
                                BankAccount(
                                    userId = "",
                                    accountOwner = "lorlabex_finance",
                                    accountHolderName = accountHolderName.value.trim(),
                                    accountNumber = accountNumber.value,
                                    ifscCode = ifscCode.value.trim(),
                                    bankName = bankName.value.trim(),
                                    isVerified = false,
                                    status = "pending",
                                    createdAt = System.currentTimeMillis()
                                )
                            )
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF5B6EF5)),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text("Add Account")
            }
        }
    }
}

/*
 * Lays out the document step of the loan form as a column of fixed-height picker tiles in four
 * sections (identity, property, address proof and income proof), followed by a declaration
 * checkbox. Every Uri, launcher and flag comes from the caller. A tile's tap only calls its
 * launcher with a MIME filter. The tile switches to its picked look once the caller feeds the
 * resulting Uri back in on a later recomposition. The only state held here is the address-proof
 * menu's open flag. Which income tiles appear depends on employmentType, and the declaration text
 * embeds formTitle.
 */
package com.lorlabex.bankData

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Document upload and declaration content of the detailed home loan form card.
 */
@Composable
fun ColumnScope.DocumentFields(
    panLauncher: ManagedActivityResultLauncher<String, Uri?>,
    employeeIdLauncher: ManagedActivityResultLauncher<String, Uri?>,
    salariedBankStatementLauncher: ManagedActivityResultLauncher<String, Uri?>,
    businessBankStatementLauncher: ManagedActivityResultLauncher<String, Uri?>,
    itrLauncher: ManagedActivityResultLauncher<String, Uri?>,
    businessRegLauncher: ManagedActivityResultLauncher<String, Uri?>,
    aadharFrontLauncher: ManagedActivityResultLauncher<String, Uri?>,
    aadharBackLauncher: ManagedActivityResultLauncher<String, Uri?>,
    aadharFrontUri: Uri?,
    aadharBackUri: Uri?,
    panUri: Uri?,
    saleAgreementLauncher: ManagedActivityResultLauncher<String, Uri?>,
    propertyPapersLauncher: ManagedActivityResultLauncher<String, Uri?>,
    saleAgreementUri: Uri?,
    propertyPapersUri: Uri?,
    registryTitleLauncher: ManagedActivityResultLauncher<String, Uri?>,
    propertyTaxLauncher: ManagedActivityResultLauncher<String, Uri?>,
    registryTitleUri: Uri?,
    propertyTaxUri: Uri?,
    addressProofLauncher: ManagedActivityResultLauncher<String, Uri?>,
    addressProofType: String,
    onAddressProofTypeChange: (String) -> Unit,
    addressProofUri: Uri?,
    employmentType: String,
    employeeIdUri: Uri?,
    salarySlip1Launcher: ManagedActivityResultLauncher<String, Uri?>,
    salarySlip2Launcher: ManagedActivityResultLauncher<String, Uri?>,
    salarySlip3Launcher: ManagedActivityResultLauncher<String, Uri?>,
    salarySlip1Uri: Uri?,
    salarySlip2Uri: Uri?,
    salarySlip3Uri: Uri?,
    salariedBankStatementUri: Uri?,
    businessBankStatementUri: Uri?,
    itrUri: Uri?,
    gstCertLauncher: ManagedActivityResultLauncher<String, Uri?>,
    udyamCertLauncher: ManagedActivityResultLauncher<String, Uri?>,
    gstCertUri: Uri?,
    udyamCertUri: Uri?,
    businessRegUri: Uri?,
    formTitle: String,
    agreedToTerms: Boolean,
    onAgreedToTermsChange: (Boolean) -> Unit
) {
    // This inner Column applies its own 16dp padding and spacing. Every DocumentPickerCard gets a
    // fixed 100dp height, so half-width and full-width cards line up in height.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // KYC DOCUMENTS SECTION
        Text(
            text = "Identity Proofs (KYC)",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = Color(0xFF2C3E50)
        )

        // Aadhaar Front & Back side by side
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both cards splits the Row evenly. The 12dp gap comes out first, so
            // each card gets half of the remaining width.
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp), label = "Aadhaar Front *",
                fileUri = aadharFrontUri,
                onClick = { aadharFrontLauncher.launch("image/*") }
            )


            // An asterisk in the label is the only mark of a required document here. Nothing in
            // this composable checks that the Uri is set.
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),                label = "Aadhaar Back *",
                fileUri = aadharBackUri,
                onClick = { aadharBackLauncher.launch("image/*") }
            )
        }

        DocumentPickerCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),            label = "PAN Card *",
            fileUri = panUri,
            onClick = { panLauncher.launch("image/*") }
        )

        // PROPERTY DOCUMENTS SECTION
        Text(
            text = "Property Documents",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = Color(0xFF2C3E50)
        )

        // Sale Agreement & Property Papers side by side
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),                label = "Sale Agreement *",
                fileUri = saleAgreementUri,
                onClick = { saleAgreementLauncher.launch("*/*") }
            )


            // With weight(1f) on both tiles and a 12dp gap, a Row 328dp wide gives each tile (328
            // - 12) / 2 = 158dp. Both tiles share the same fixed height, so the Row's Top
            // alignment never shifts either one. Property Papers takes propertyPapersLauncher and
            // propertyPapersUri. Swapping either argument with the Sale Agreement ones would open
            // one tile's picker and show the result on the other tile.
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),                label = "Property Papers *",
                fileUri = propertyPapersUri,
                onClick = { propertyPapersLauncher.launch("*/*") }
            )
        }

        // Registry Title & Tax Receipt side by side (Optional)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Registry Title and Tax Receipt have no asterisk, so they are optional.
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),                label = "Registry Title",
                fileUri = registryTitleUri,
                onClick = { registryTitleLauncher.launch("*/*") }
            )


            // The tile labelled Tax Receipt is wired to propertyTaxLauncher and propertyTaxUri, so
            // its label and its parameter names differ; when searching or renaming, go by the
            // parameters. Like the Registry Title tile beside it, it accepts any file type. With
            // both Uris null, the row simply renders two tiles in their idle look.
            DocumentPickerCard(
                modifier = Modifier
                    .weight(1f)
                    .height(100.dp),                label = "Tax Receipt",
                fileUri = propertyTaxUri,
                onClick = { propertyTaxLauncher.launch("*/*") }
            )
        }

        // ADDRESS PROOF SECTION
        Text(
            text = "Address Proof",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = Color(0xFF2C3E50)
        )

        // Grouping the dropdown with its picker gives them a tighter 6dp spacing than the 16dp
        // between sections.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The open/closed flag is kept locally with remember and is not hoisted. It resets to
            // closed whenever this content leaves composition.
            val expanded = remember { mutableStateOf(false) }

            // The Box anchors the DropdownMenu to the text field, so the menu opens under it.
            Box(contentAlignment = Alignment.TopStart) {
                // The field is read-only and ignores typing. addressProofType changes only through
                // a menu item, which calls onAddressProofTypeChange.
                OutlinedTextField(
                    value = addressProofType,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = {
                        IconButton(onClick = { expanded.value = true }) {
                            // The IconButton is the only control that sets expanded to true. The
                            // text field is read-only and has no click handler, so tapping the
                            // field's text area does not open the menu. The 16dp size applies to
                            // the icon drawn inside the button, not to the button's touch area.
                            Icon(
                                imageVector = Icons.Filled.ArrowDropDown,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    },
                    shape = RoundedCornerShape(12.dp)
                )

                // Tapping outside the menu closes it without changing the selection.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // Picking a type also changes the upload label below. It does not clear
                    // addressProofUri, so a file picked under the previous type stays attached.
                    listOf("Aadhaar Card", "Voter ID", "Passport", "Utility Bill").forEach {
                        // One item is emitted per string in the fixed list, and that string is
                        // exactly what onAddressProofTypeChange receives. The stored type is
                        // therefore always one of these four values once a choice is made. The
                        // callback runs before the menu closes, both within the same click. A type
                        // passed in that is not in this list still shows in the field and in the
                        // upload label until a menu item replaces it.
                        DropdownMenuItem(
                            text = { Text(it) },
                            onClick = {
                                onAddressProofTypeChange(it)
                                expanded.value = false
                            }
                        )
                    }
                }
            }

            // The label takes the current type name. For example, "Voter ID" gives "Upload Voter
            // ID *".
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),                label = "Upload ${addressProofType} *",
                fileUri = addressProofUri,
                onClick = { addressProofLauncher.launch("*/*") }
            )
        }

        // INCOME PROOF SECTION
        Text(
            text = "Income Proof Documents",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = Color(0xFF2C3E50)
        )

        // Conditional Income Proof based on Employment Type
        if (employmentType == "Salaried") {
            // Employee ID Card (Optional)
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp), label = "Employee ID Card",
                fileUri = employeeIdUri,
                onClick = { employeeIdLauncher.launch("image/*") }
            )

            // Salary Slips in One Row
            Text(
                text = "Upload Latest 3 Salary Slips:",
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )

            // This branch runs only when employmentType is exactly "Salaried", and the match is
            // case-sensitive. Any other value, including an empty string, shows the business
            // documents. Switching branches leaves the other branch's Uris untouched, because the
            // caller holds them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Three weighted cards with 8dp gaps each take a third of the width left after the
                // 16dp of gaps.
                DocumentPickerCard(
                    modifier = Modifier
                        .weight(1f)
                        .height(100.dp),                    label = "Slip 1 *",
                    fileUri = salarySlip1Uri,
                    onClick = { salarySlip1Launcher.launch("*/*") }
                )

                // Slips 2 and 3 have no asterisk, so only Slip 1 is labelled as required.
                DocumentPickerCard(
                    modifier = Modifier
                        .weight(1f)
                        .height(100.dp),                    label = "Slip 2",
                    fileUri = salarySlip2Uri,
                    onClick = { salarySlip2Launcher.launch("*/*") }
                )

                // This is the third of the weighted slip tiles. In a Row 328dp wide, the two 8dp
                // gaps take 16dp and leave 312dp, so each slip tile is 104dp wide, against 158dp
                // for the paired tiles with their 12dp gap. Labels in these narrower tiles wrap
                // sooner than in the wider ones. Each slip has its own launcher and Uri, and all
                // three accept any file type, while the bank statement tile after them asks for
                // application/pdf only.
                DocumentPickerCard(
                    modifier = Modifier
                        .weight(1f)
                        .height(100.dp),                    label = "Slip 3",
                    fileUri = salarySlip3Uri,
                    onClick = { salarySlip3Launcher.launch("*/*") }
                )
            }

            // Bank Statement (Mandatory)
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp), label = "Bank Statement (Last 6 Months) *",
                fileUri = salariedBankStatementUri,
                onClick = { salariedBankStatementLauncher.launch("application/pdf") }
            )
        } else {
            // Business Profile Documents

            // Bank Statement (Mandatory)
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),            label = "Bank Statement (Last 12 Months) *",
                fileUri = businessBankStatementUri,
                onClick = { businessBankStatementLauncher.launch("application/pdf") }
            )

            // ITR (Mandatory)
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),              label = "ITR Latest 2 Years (PDF) *",
                fileUri = itrUri,
                onClick = { itrLauncher.launch("application/pdf") }
            )

            // GST & UDYAM Certificates side by side (Optional)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // GST and UDYAM certificates are optional and accept any file type.
                DocumentPickerCard(
                    modifier = Modifier
                        .weight(1f)
                        .height(100.dp),                    label = "GST Certificate",
                    fileUri = gstCertUri,
                    onClick = { gstCertLauncher.launch("*/*") }
                )


                DocumentPickerCard(
                    modifier = Modifier
                        .weight(1f)
                        .height(100.dp),                    label = "UDYAM Certificate",
                    fileUri = udyamCertUri,
                    onClick = { udyamCertLauncher.launch("*/*") }
                )
            }

            // Business Registration Proof
            DocumentPickerCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),            label = "Business Registration Proof",
                fileUri = businessRegUri,
                onClick = { businessRegLauncher.launch("*/*") }
            )
        }

        // Declaration
        Spacer(Modifier.height(8.dp))
        // Top alignment keeps the checkbox level with the first line of the declaration when the
        // text wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The checkbox only hands its value to onAgreedToTermsChange. This composable does not
            // block anything on its value.
            Checkbox(
                checked = agreedToTerms,
                onCheckedChange = onAgreedToTermsChange,
                colors = CheckboxDefaults.colors(checkedColor = Color(0xFF1976D2))
            )

            // formTitle is inserted into the declaration. For example, "Home Loan" ends the text
            // with "my Home Loan application."
            Text(
                text = "I hereby declare that all the information provided by me is true and correct. " +
                        "I authorize Acme Credit and its lending partners to verify my KYC, income, " +
                        "employment/business, property documents, banking records, and credit history for processing " +
                        "my $formTitle application.",
                fontSize = 12.sp,
                color = Color.Gray,
                lineHeight = 16.sp
            )
        }
    }
}

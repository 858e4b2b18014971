/*
 * Provides the shared pieces of the lead forms: a rule for whether a product's lead is submitted
 * directly, a digit filter, field, dropdown and card wrappers, the page frame, wizard progress and
 * navigation, the submit row, reference and EMI editors, and document picker tiles. The
 * composables draw the caller's values and report changes through callbacks. FormDropdown keeps
 * only its own open flag, and DocumentSlot writes a picked Uri into the MutableState it is handed.
 * LeadFormScaffold runs a ColumnScope content lambda, so FormCards, StepProgressBar and the button
 * rows stack inside it with its 16dp spacing.
 */
package com.lorlabex.bankData

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorlabex.category.FirebaseProduct

import java.util.Locale

/**
 * Whether a lead for this product is submitted here without opening the bank's link afterwards:
 * always for home, LAP and property products, for personal and business ones only without a
 * valid redirect URL, never for the rest. The same rule as the details screen's "Add Lead" button.
 */
internal fun isDirectSubmit(product: FirebaseProduct): Boolean {
    // Root-locale lowercasing and trimming normalise the category before matching, so "  Home Loan
    // " becomes "home loan" on every device locale.
    val cat = product.category.lowercase(Locale.ROOT).trim()
    return when {
        // Branches are tried in order and the first match wins. For example, "Home Business Loan"
        // matches here and returns true without consulting the redirect URL. The checks are
        // substring matches, so any category containing "lap" counts as well.
        cat.contains("home") || cat.contains("lap") || cat.contains("property") -> true
        // For example, "Personal Loan" with a valid redirect URL gives false, and the same product
        // without one gives true.
        cat.contains("personal") || cat.contains("business") -> !product.hasValidRedirectUrl
        else -> false
    }
}

/** Keeps only digits, up to [max] of them; any other edit is dropped whole. */
internal fun digitsUpTo(max: Int, text: String, onAccept: (String) -> Unit) {
    // With max 6, "5600" and "" are passed on. "56a0" and "1234567" are dropped without calling
    // onAccept, so the field keeps its previous value.
    if (text.length <= max && text.all { it.isDigit() }) onAccept(text)
}

/** A full-width outlined text field in the forms' shape; numeric fields get the number keyboard. */
@Composable
internal fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    numeric: Boolean = false,
    minLines: Int = 1
) {
    // numeric only switches the keyboard, and the text reaches onValueChange unfiltered;
    // DynamicEmiList wraps its callback in digitsUpTo to get digits only. singleLine is true only
    // when minLines is 1, so any larger value also lets Enter insert newlines.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text),
        singleLine = minLines == 1,
        minLines = minLines,
        shape = RoundedCornerShape(12.dp)
    )
}

/** A read-only field whose value is picked from [options] in a dropdown menu. */
@Composable
internal fun FormDropdown(label: String, value: String, options: List<String>, onValueChange: (String) -> Unit) {
    // Each FormDropdown call site remembers its own flag, so opening one dropdown never opens
    // another. The flag starts closed again whenever the dropdown re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        // readOnly with an empty onValueChange means typing never changes value; a menu choice is
        // the only input.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = {
                IconButton(onClick = { expanded = true }) {
                    // The description embeds the label, so a dropdown labelled Gender reads
                    // "Choose Gender".
                    Icon(Icons.Default.ArrowDropDown, contentDescription = "Choose $label")
                }
            },
            shape = RoundedCornerShape(12.dp)
        )
        // Dismissing only closes the menu and leaves value unchanged.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The option string itself goes to onValueChange before the menu closes. With an empty
            // options list, the menu opens with no items.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = {
                    onValueChange(option)
                    expanded = false
                })
            }
        }
    }
}

/** A white form card with a bold section title; its fields are spaced 12dp apart. */
@Composable
internal fun FormCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2C3E50))
            // content runs inside the padded Column, so every child it emits gets the same 12dp
            // gap, including the gap below the title.
            content()
        }
    }
}

/**
 * The frame of a lead form: a top bar with back, the form title and the product's name, then a
 * scrolling grey page that shows [errorMessage] in a red card above [content] when it is set.
 */
@Composable
internal fun LeadFormScaffold(
    product: FirebaseProduct,
    formTitle: String,
    onBackClick: () -> Unit,
    errorMessage: String?,
    content: @Composable ColumnScope.() -> Unit
) {
    // statusBarsPadding on the top bar keeps its row clear of the status bar. innerPadding from
    // the Scaffold then keeps the scrolling page below the bar.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.statusBarsPadding(), color = Color.White, shadowElevation = 2.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.Black)
                    }
                    Column {
                        Text(formTitle, color = Color(0xFF2C3E50), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(product.name, color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF5F5F5))
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The error card is the first child of the scrolling column, so it sits above the form
            // and scrolls with it. A null message removes the card, while an empty string still
            // shows an empty card.
            if (errorMessage != null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFDE8E8))
                ) {
                    Text(errorMessage, modifier = Modifier.padding(12.dp), color = Color(0xFFC62828), fontSize = 13.sp)
                }
            }
            // content runs in this column's ColumnScope, so the caller's cards are spaced 16dp
            // apart inside the page's 16dp padding.
            content()
        }
    }
}

/** "Step n of N: label" over a bar that fills by step. [currentStep] counts from 1. */
@Composable
fun StepProgressBar(currentStep: Int, stepsList: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Precondition: currentStep must lie in 1..stepsList.size, because stepsList[currentStep -
        // 1] throws otherwise. For example, step 2 with ["Personal", "KYC", "Documents"] reads
        // "Step 2 of 3: KYC".
        Text(
            text = "Step $currentStep of ${stepsList.size}: ${stepsList[currentStep - 1]}",
            color = Color(0xFF2C3E50),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // Float division gives the fill: step 2 of 3 is about 0.667, and the last step is 1.0.
        LinearProgressIndicator(
            progress = { currentStep.toFloat() / stepsList.size },
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF1976D2),
            trackColor = Color(0xFFE0E0E0)
        )
    }
}

/**
 * Back (hidden on step 1) and "Next Step" of a wizard step. Next is enabled only when the step's
 * required fields are filled.
 */
@Composable
internal fun StepButtons(currentStep: Int, onStepChange: (Int) -> Unit, isStepValid: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // On step 1 only the Next button is composed, so with weight(1f) it takes the whole row.
        if (currentStep > 1) {
            OutlinedButton(
                onClick = { onStepChange(currentStep - 1) },
                modifier = Modifier.weight(1f).height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Back")
            }
        }
        // Next always asks for currentStep + 1 with no upper bound, and the caller decides what
        // follows the last step. While isStepValid is false, the button is disabled and onClick
        // never fires.
        Button(
            onClick = { onStepChange(currentStep + 1) },
            enabled = isStepValid,
            modifier = Modifier.weight(1f).height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
        ) {
            Text("Next Step")
        }
    }
}

/**
 * The last step's Back and submit buttons, with the upload phase shown above them while
 * [isSubmitting]. Submit is enabled when [canSubmit] and nothing is being sent.
 */
@Composable
internal fun SubmitStepButtons(
    onBack: () -> Unit,
    onSubmit: () -> Unit,
    canSubmit: Boolean,
    isDirectSubmit: Boolean,
    isSubmitting: MutableState<Boolean>,
    uploadProgressText: String
) {
    // isSubmitting is read through .value during composition, so the progress card appears and
    // both buttons lock as soon as the caller flips it.
    if (isSubmitting.value) {
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD))) {
            UploadProgressText(uploadProgressText)
        }
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Disabling Back while submitting keeps onBack from running until the caller clears
        // isSubmitting.
        OutlinedButton(
            onClick = onBack,
            modifier = Modifier.weight(1f).height(52.dp),
            shape = RoundedCornerShape(12.dp),
            enabled = !isSubmitting.value
        ) {
            Text("Back")
        }
        // Weights 1 and 1.5 split the width after the 12dp gap in a 2 : 3 ratio. In a 332dp row,
        // Back gets 128dp and submit gets 192dp.
        Button(
            onClick = onSubmit,
            enabled = canSubmit && !isSubmitting.value,
            modifier = Modifier.weight(1.5f).height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
        ) {
            // The button content receives the same MutableState instance, not a copied Boolean, so
            // it recomposes when the caller changes it.
            ApplicationFormSubmitButtonContent(isDirectSubmit, isSubmitting)
        }
    }
}

/** A spinner beside the current upload phase, e.g. "Uploading PAN Card...". */
@Composable
fun UploadProgressText(uploadProgressText: String) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // No progress value is passed, so the spinner is indeterminate; only the text tells which
        // phase is running.
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF1976D2), strokeWidth = 2.dp)
        Spacer(Modifier.width(12.dp))
        Text(uploadProgressText, color = Color(0xFF1976D2), fontSize = 13.sp)
    }
}

/** One reference person in its own card: name, phone, relation and address, all required. */
@Composable
fun ReferenceBlock(
    title: String,
    refName: String,
    onRefNameChange: (String) -> Unit,
    refPhone: String,
    onRefPhoneChange: (String) -> Unit,
    refRelation: String,
    onRefRelationChange: (String) -> Unit,
    refAddress: String,
    onRefAddressChange: (String) -> Unit
) {
    // All four fields pass edits straight through. The phone field only gets the number keyboard,
    // with no digit filter or length limit.
    FormCard(title) {
        FormField("Name *", refName, onRefNameChange)
        FormField("Phone *", refPhone, onRefPhoneChange, numeric = true)
        FormField("Relation *", refRelation, onRefRelationChange)
        FormField("Address *", refAddress, onRefAddressChange, minLines = 2)
    }
}

/**
 * The applicant's running EMIs as (bank, monthly amount) rows. Rows are added blank and removed
 * by their close icon; each change hands the whole new list to [onEmisChange].
 */
@Composable
fun DynamicEmiList(emis: List<Pair<String, String>>, onEmisChange: (List<Pair<String, String>>) -> Unit) {
    FormCard("Existing EMIs") {
        // Rows are matched by position, and labels use index + 1. For example, removing EMI 1 of
        // three renumbers the remaining rows to EMI 1 and EMI 2.
        emis.forEachIndexed { index, (bank, amount) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each edit copies the list and replaces only this row's pair, keeping its
                    // amount; emis itself is never mutated.
                    FormField("EMI ${index + 1} Bank", bank, { v -> onEmisChange(emis.toMutableList().also { it[index] = v to amount }) })
                    // Amount edits go through digitsUpTo(9): "45000" is accepted, while "45,000"
                    // or a tenth digit is dropped and the row keeps its old amount.
                    FormField("EMI ${index + 1} Amount", amount, { v ->
                        digitsUpTo(9, v) { d -> onEmisChange(emis.toMutableList().also { it[index] = bank to d }) }
                    }, numeric = true)
                }
                // filterIndexed drops just this position, so two rows with identical bank and
                // amount are still removed one at a time.
                IconButton(onClick = { onEmisChange(emis.filterIndexed { i, _ -> i != index }) }) {
                    Icon(Icons.Default.Close, contentDescription = "Remove EMI ${index + 1}", tint = Color.Gray)
                }
            }
        }
        // A new row is appended as two empty strings; nothing here limits how many rows can be
        // added.
        TextButton(onClick = { onEmisChange(emis + ("" to "")) }) {
            Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Add EMI")
        }
    }
}

/**
 * A tile to pick one document: an upload icon and [label], or a green check and "Selected" once
 * [fileUri] is set. The whole tile is the click target.
 */
@Composable
fun DocumentPickerCard(modifier: Modifier, label: String, fileUri: Uri?, onClick: () -> Unit) {
    // A non-null Uri alone decides the picked look; the file behind it is not inspected.
    val picked = fileUri != null
    // Card's onClick makes the whole tile the tap target, and the caller's modifier supplies its
    // size.
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (picked) Color(0xFFE8F5E9) else Color(0xFFF8F9FA)),
        border = BorderStroke(1.dp, if (picked) Color(0xFF4CAF50) else Color(0xFFE0E0E0))
    ) {
        // fillMaxSize takes the size the caller's modifier gives the card, so Arrangement.Center
        // centres the icon and text within the fixed tile height.
        Column(
            modifier = Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = if (picked) Icons.Default.CheckCircle else Icons.Default.CloudUpload,
                contentDescription = null,
                tint = if (picked) Color(0xFF4CAF50) else Color(0xFF1976D2)
            )
            Spacer(Modifier.height(6.dp))
            Text(label, color = Color(0xFF2C3E50), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // For example, a null fileUri shows the label over "Tap to upload", and any Uri
            // switches it to "Selected" without naming the file.
            Text(if (picked) "Selected" else "Tap to upload", color = Color.Gray, fontSize = 11.sp)
        }
    }
}

/**
 * A full-width [DocumentPickerCard] that opens the system picker for [mimeType] and keeps the
 * picked file in [uri]. Cancelling the picker keeps the earlier choice.
 */
@Composable
internal fun DocumentSlot(label: String, uri: MutableState<Uri?>, mimeType: String = "image/*") {
    // GetContent takes the MIME type passed to launch and returns the chosen content Uri, or null
    // when the picker is cancelled.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { picked ->
        if (picked != null) uri.value = picked
    }
    // Slots use an 84dp tile, shorter than the 100dp tiles of the document step.
    DocumentPickerCard(
        modifier = Modifier.fillMaxWidth().height(84.dp),
        label = label,
        fileUri = uri.value,
        onClick = { launcher.launch(mimeType) }
    )
}

/**
 * Each option string is exactly what FormDropdown hands to onValueChange, so editing an entry
 * changes the stored value, not only the displayed text.
 */
internal val genderOptions = listOf("Male", "Female", "Other")
internal val maritalStatusOptions = listOf("Single", "Married", "Divorced", "Widowed")
internal val educationOptions = listOf("Under Graduate", "Graduate", "Post Graduate", "Professional")
internal val residenceTypeOptions = listOf("Owned", "Rented", "Parental/Family", "Company Provided")

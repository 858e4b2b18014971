/*
 * Builds a privacy policy screen. getPrivacyPolicySections produces a fixed list of numbered
 * sections. PrivacyPolicyScreen remembers that list and renders it in a LazyColumn between a
 * gradient header and a footer. Each section goes through PolicySectionCard, which starts hidden
 * and flips its own visibility flag in a LaunchedEffect, so the card fades and slides in after its
 * first composition. The screen defines its colors locally and passes them down as parameters. The
 * only way out is the onBackClick callback from the top bar.
 */
package com.lorlabex.profilesection

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One entry of the policy. The badge shows number exactly as given, not computed from list
 * position. content is shown in a single Text, so its embedded line breaks and blank lines appear
 * as written.
 */
data class PolicySection(val number: String, val title: String, val content: String)

/**
 * Shown twice on the screen: in gold under the header title and in brand blue in the footer.
 */
const val APP_NAME = "Lending Portal Finance"

/**
 * List order is display order, and each number is shown as the badge, so numbers should follow the
 * list order. Raw strings start at column 0, so trimIndent only drops the blank first and last
 * lines. In section 9, the text appended after trimIndent keeps its own line breaks.
 */
fun getPrivacyPolicySections(): List<PolicySection> = listOf(
    PolicySection(
        number = "1",
        title = "Information We Collect",
        content = """
We may collect the following information from you to provide our services efficiently:

 Personal Information: Name, date of birth, gender, address, phone number, email ID, etc.
 KYC Documents: Aadhaar, PAN, Voter ID, Driving License, Passport, etc.
 Financial Information: Bank account details, income proof, credit score, business details (for MSMEs), etc.
 Usage Data: Device information, IP address, location, browsing activity, etc.
""".trimIndent()
    ),

    PolicySection(
        number = "2",
        title = "How We Use Your Information",
        content = """
To process applications for Credit Cards, Personal & Business Loans, Home Loans, Loan Against Property, Education Loans, Auto Loans, Savings Accounts, Demat Accounts, Microfinance, Group Loans, Private Funding, and related financial services.

 To verify identity and assess financial eligibility
 To provide customer support and transaction updates
 To send service-related notifications and alerts
 To improve platform security, analytics, and user experience
 To comply with legal, regulatory, and RBI requirements
""".trimIndent()
    ),

    PolicySection(
        number = "3",
        title = "Data Sharing & Third Parties",
        content = """
Your data may be securely shared with:

 Partner Banks and NBFCs for service processing
 Credit bureaus for credit assessment and verification
 Technology, cloud, and analytics service providers
 Government or regulatory authorities when legally required

Note: We do not sell, rent, or trade your personal data to third parties.
""".trimIndent()
    ),

    PolicySection(
        number = "4",
        title = "Data Security",
        content = """
We implement industry-standard security measures, including:

 SSL encryption for secure data transmission
 Secure servers, cloud infrastructure, and firewalls
 Restricted and role-based access to sensitive information

While we take all reasonable precautions, users are advised to protect their login credentials and personal devices.
""".trimIndent()
    ),

    PolicySection(
        number = "5",
        title = "Your Rights",
        content = """
You have the right to:

 Access and update your personal information
 Opt out of promotional communications
 Request data deletion, subject to legal and regulatory obligations

To exercise these rights, please contact us at contact@lending-portal.example
""".trimIndent()
    ),

    PolicySection(
        number = "6",
        title = "Account Deletion & Data Retention (Google Play Mandate)",
        content = """
Google Play Data Safety & Regulatory Compliance:

 In-App Deletion: Users can request account deletion inside the app by navigating to Profile -> Account Settings -> Delete Account.
 Web Deletion: Users without the app installed can request account deletion via Delete Account Web ( https://lending-portal.example/newadmin/api/delete_account/delete-account.html ).
 Data Deletion vs Retention: Personal identification data, active sessions, and profile credentials are deleted upon request. As a financial services platform operating under RBI/financial guidelines, transaction logs and KYC compliance records may be retained for regulatory auditing periods (up to 5 years), after which they are permanently purged.
""".trimIndent()
    ),

    PolicySection(
        number = "7",
        title = "Cookies and Tracking",
        content = "We use cookies and similar technologies to improve functionality, analyze performance, and enhance user experience. You can control cookie preferences through your browser settings."
    ),

    PolicySection(
        number = "8",
        title = "Policy Updates",
        content = "This Privacy Policy may be updated periodically. Any changes will be published on our official website. Continued use of our services constitutes acceptance of the updated policy."
    ),

    PolicySection(
        number = "9",
        title = "Contact & Office Details",
        content = """
For privacy-related queries or concerns, you may contact us at:

✉️ Email: contact@lending-portal.example
""".trimIndent().plus(
    "\n\n🏢 Registered Office:\n" +
            "EXAMPLE MICRO FINANCE FEDERATION\n" +
            "12 Sample Road, Sample Town, Sample District – 000000, India\n"
)
    )
)

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are experimental Material3 APIs.
 * The screen holds no state beyond list scroll and leaves only through onBackClick, which the
 * caller wires to its navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyScreen(onBackClick: () -> Unit) {
    // remember with no keys builds the list once when the screen enters composition and reuses it
    // on every recomposition. It is rebuilt only if the screen leaves composition and comes back.
    val sections = remember { getPrivacyPolicySections() }
    // Passed only to the LazyColumn, which keeps its scroll offset here across recompositions.
    val listState = rememberLazyListState()

    // brandBlue colors the top bar, the gradient start, the card titles and the footer text, so
    // changing it restyles all four.
    val brandBlue = Color(0xFF1A3C6E)
    val brandLightBlue = Color(0xFF2E6DB4)
    val accentGold = Color(0xFFF5A623)
    val surfaceColor = Color(0xFFF8FAFF)
    val cardColor = Color.White

    // Scaffold passes the top bar's space to the content lambda as paddingValues, and the
    // LazyColumn applies them so the header is not drawn under the bar. The 32dp bottom
    // contentPadding lets the footer scroll clear of the screen edge.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Privacy Policy",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        // The auto-mirrored arrow points the other way in right-to-left layouts,
                        // and screen readers announce the contentDescription.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = brandBlue)
            )
        },
        containerColor = surfaceColor
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            state = listState,
            contentPadding = PaddingValues(bottom = 32.dp)
        ) {
            // Gradient header
            item {
                // background comes before padding, so the gradient fills the whole box including
                // its 24dp inset. Swapping the two would leave the inset showing the surface
                // color. The gradient runs top to bottom from brandBlue to brandLightBlue.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(brandBlue, brandLightBlue)))
                        .padding(24.dp)
                ) {
                    Column {
                        Text(
                            text = "Privacy Policy",
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Leaves an 8dp gap between the 24sp title and the 14sp gold app name.
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = APP_NAME,
                            color = accentGold,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // Spacers are separate list items, so they scroll with the content and add a fixed
            // 16dp gap before the first card.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // One lazy item per section, composed only when near the viewport. No key is given, so
            // items are identified by their position in the list.
            items(sections) { section ->
                PolicySectionCard(section, brandBlue, accentGold, cardColor)
            }

            // Leaves 8dp after the last card, followed by the footer's own 24dp top padding.
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Footer
            item {
                // The footer centers a gold divider and the app name, inset 16dp on each side.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    HorizontalDivider(color = accentGold)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = APP_NAME,
                        color = brandBlue,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
private fun PolicySectionCard(
    section: PolicySection,
    brandBlue: Color,
    accentGold: Color,
    cardColor: Color
) {
    // Starts false each time the card enters composition. Lazy items that scroll far out of view
    // are disposed, so this state is lost and the card animates in again when it returns.
    var visible by remember { mutableStateOf(false) }

    // Reveal the card once it enters composition
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, after the first frame is composed with visible
        // false. The false-to-true change is what makes AnimatedVisibility play its enter
        // transition; a card that started visible would appear at once.
        visible = true
    }

    // The enter transition combines a fade with a vertical slide. initialOffsetY returns pixels,
    // not dp, so the card starts 40px below its place: 20dp at density 2 and about 13dp at density
    // 3. No exit transition runs, because visible never returns to false.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + slideInVertically(initialOffsetY = { 40 })
    ) {
        // Only 16dp horizontal insets are set and the list adds no item spacing, so consecutive
        // cards stack with no vertical gap between them.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = cardColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The badge is centered against the full height of the title, so it sits midway
                // when a long title wraps to two lines.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(accentGold),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge is a fixed 28dp circle at 13sp. The numbers here are single
                        // digits, and longer ones have to fit inside that circle.
                        Text(
                            text = section.number,
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // Row measures its children in order, so the title gets the width left after
                    // the 28dp badge and 12dp spacer and wraps within it.
                    Text(
                        text = section.title,
                        color = brandBlue,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Leaves a 10dp gap between the title row and the body text.
                Spacer(modifier = Modifier.height(10.dp))
                // The 20sp line height over 14sp text spaces the wrapped lines, and each newline
                // in content starts a new line.
                Text(
                    text = section.content,
                    color = Color.DarkGray,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
        }
    }
}

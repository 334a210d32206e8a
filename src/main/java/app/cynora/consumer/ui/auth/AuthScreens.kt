/*
 * Onboarding screens: a welcome page, phone-based sign-up and sign-in, code verification, language
 * choice and a permissions prompt. Navigation stays with the caller, and each screen only reports
 * progress through its callbacks. The order the code needs is: requestOtp on sign-up or sign-in,
 * then verifyOtp with the phone handed on through onOtpSent, then saveLanguages with an access
 * token the caller supplies. Each networked screen keeps its own remembered loading and error
 * state. Each runs its repository call in a coroutine scope tied to that screen's composition.
 */
package app.cynora.consumer.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.LanguageOptionRow
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.ScreenPad
import app.cynora.consumer.ui.components.SoftPillButton
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.components.CynoraMark
import app.cynora.consumer.ui.components.TextLink
import app.cynora.consumer.ui.theme.CynoraColors
import app.cynora.consumer.ui.theme.cynoraSans

import kotlinx.coroutines.launch

/**
 * Stateless landing page that only forwards taps; both decorative circles are drawn behind the
 * centred Column because they come first in the Box.
 */
@Composable
fun WelcomeScreen(onSignIn: () -> Unit, onSignUp: () -> Unit) {
    Box(Modifier.fillMaxSize().background(CynoraColors.accent)) {
        // Each circle is aligned to a corner and then offset outward (+120/-70 and -110/+90 dp),
        // so it sits partly past the screen edge.
        Box(Modifier.size(300.dp).offset(x = 120.dp, y = (-70).dp).clip(CircleShape)
            .background(CynoraColors.accentSoft.copy(alpha = 0.55f)).align(Alignment.TopEnd))
        Box(Modifier.size(260.dp).offset(x = (-110).dp, y = 90.dp).clip(CircleShape)
            .background(CynoraColors.accentDeep.copy(alpha = 0.7f)).align(Alignment.BottomStart))
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Together with the matching weighted Spacer below, this splits the free height
            // equally, so the mark and title float midway above the button group.
            Spacer(Modifier.weight(1f))
            CynoraMark(size = 88)
            SpacerH(16)
            Text("Cynora", color = CynoraColors.white, fontSize = 36.sp,
                fontWeight = FontWeight.Bold, fontFamily = cynoraSans, letterSpacing = (-0.02).sp)
            SpacerH(8)
            Text("Say it your way", color = CynoraColors.white.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.weight(1f))
            // "Get started" routes to sign-up; the smaller text link under it routes to sign-in.
            SoftPillButton("Get started", onClick = onSignUp)
            SpacerH(10)
            TextLink("I already have an account", onSignIn, CynoraColors.paper.copy(alpha = 0.9f))
            SpacerH(36)
        }
    }
}

/**
 * Collects phone, email and name, asks the repository for a one-time code, and on success hands
 * both the typed and the normalized phone to onOtpSent.
 */
@Composable
fun SignUpScreen(repo: CynoraRepository, onBack: () -> Unit, onOtpSent: (String, String) -> Unit) {
    // Plain remember keeps these fields across recompositions only; they reset on a configuration
    // change because nothing saves them.
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            ScreenPad {
                BackBar(onBack)
                Text("Create account", style = MaterialTheme.typography.headlineMedium)
                SpacerH(8)
                Text("Enter your phone to create your account. You'll verify it next.",
                    style = MaterialTheme.typography.bodyMedium)
                SpacerH(24)
                PhoneInput("Phone number", phone, onPhone = { phone = it })
                SpacerH(14)
                CynoraTextField(email, { email = it }, label = "Email (optional)")
                SpacerH(14)
                CynoraTextField(name, { name = it }, label = "Your name (optional)")
                SpacerH(16)
                ErrorText(error)
                PrimaryPillButton("Create account", loading = loading,
                    onClick = {
                        error = null; loading = true
                        scope.launch {
                            // Loading goes back to false in finally whether the request succeeds
                            // or throws ApiException, so the button never stays in its loading
                            // state after a handled failure.
                            try {
                                // The phone is trimmed before normalizing; name and email are
                                // trimmed and always passed, even when left blank.
                                repo.requestOtp(CynoraRepository.normalizePhone(phone.trim()), name.trim(), email.trim())
                                // Reached only if requestOtp returns without throwing; the first
                                // argument is the raw text as typed, the second is the normalized
                                // form.
                                onOtpSent(phone, CynoraRepository.normalizePhone(phone))
                            } catch (e: ApiException) { error = e.message ?: "Could not request code" }
                            finally { loading = false }
                        }
                    })
            }
        }
    }
}

/**
 * Same flow as SignUpScreen, but it sends only the phone to requestOtp and the screen does not
 * scroll.
 */
@Composable
fun SignInScreen(repo: CynoraRepository, onBack: () -> Unit, onOtpSent: (String, String) -> Unit) {
    var phone by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            ScreenPad {
                BackBar(onBack)
                Text("Sign in", style = MaterialTheme.typography.headlineMedium)
                SpacerH(8)
                Text("Enter your number to get a one-time code.",
                    style = MaterialTheme.typography.bodyMedium)
                SpacerH(24)
                PhoneInput("Phone number", phone, onPhone = { phone = it })
                SpacerH(16)
                ErrorText(error)
                PrimaryPillButton("Send code", loading = loading,
                    onClick = {
                        error = null; loading = true
                        scope.launch {
                            try {
                                // Uses the single-argument requestOtp overload, so no name or
                                // email goes with the request.
                                repo.requestOtp(CynoraRepository.normalizePhone(phone.trim()))
                                onOtpSent(phone, CynoraRepository.normalizePhone(phone))
                            } catch (e: ApiException) { error = e.message ?: "Request failed" }
                            finally { loading = false }
                        }
                    })
            }
        }
    }
}

/**
 * Takes the phone to verify and an optional prefilled code; on a successful verifyOtp it calls
 * onVerified with no arguments, so this screen holds no token itself.
 */
@Composable
fun VerifyScreen(phone: String, initialOtp: String, repo: CynoraRepository, onVerified: () -> Unit) {
    // The prefill goes through the same sanitizing as typing. For example, "12-34 56" becomes
    // "123456" and "9876543" becomes "987654".
    var otp by remember { mutableStateOf(initialOtp.filter { it.isDigit() }.take(6)) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            ScreenPad {
                Text("Enter the code", style = MaterialTheme.typography.headlineMedium)
                SpacerH(8)
                // The hint text interpolates MockData.DEMO_OTP straight into the copy shown to the
                // user.
                Text("In this prototype, any 6 digits work (use ${MockData.DEMO_OTP}).",
                    style = MaterialTheme.typography.bodyMedium)
                SpacerH(24)
                // The phone is shown for reference only: the empty change handler means edits are
                // dropped.
                CynoraTextField(phone, {}, label = "Phone", readOnly = true)
                SpacerH(14)
                // Every keystroke strips non-digits and keeps at most six. Pasting
                // "a1b2c3d4e5f6g7" leaves "123456".
                CynoraTextField(otp, { otp = it.filter { ch -> ch.isDigit() }.take(6) },
                    label = "Verification code")
                SpacerH(16)
                ErrorText(error)
                PrimaryPillButton("Verify", loading = loading,
                    onClick = {
                        error = null; loading = true
                        scope.launch {
                            try {
                                // The phone is normalized again here, so callers may pass either
                                // form. The code goes through with whatever length it has, since
                                // nothing checks for exactly six digits.
                                repo.verifyOtp(CynoraRepository.normalizePhone(phone), otp)
                                onVerified()
                            } catch (e: ApiException) { error = e.message ?: "Wrong code" }
                            finally { loading = false }
                        }
                    })
            }
        }
    }
}

/**
 * Pairs of language code and display label. The code is what gets stored and sent, the label is
 * what the row shows. "en", the default for both choices, appears in each list.
 */
private val SpeakOptions = listOf("en" to "English", "yo" to "Yorùbá", "pt" to "Português",
    "es" to "Spanish", "fr" to "Français", "ja" to "Japanese")
/**
 * The read list differs from the speak list: it has "de" and lacks "yo", so the two choices are
 * not symmetric.
 */
private val ReadOptions = listOf("en" to "English", "fr" to "Français", "es" to "Spanish",
    "pt" to "Português", "ja" to "Japanese", "de" to "German")

/**
 * Lets the user pick one language to write in and one to read in, then saves both with the given
 * access token before calling onDone.
 */
@Composable
fun LanguagesScreen(accessToken: String, repo: CynoraRepository, onDone: () -> Unit) {
    var speak by remember { mutableStateOf("en") }
    var read by remember { mutableStateOf("en") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            // Only this weighted column scrolls. The Continue button below sits outside it, so it
            // stays pinned at the bottom however long the lists get.
            Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp)) {
                SpacerH(28)
                StepDots(active = 2, total = 3)
                SpacerH(16)
                Text("Set your languages", style = MaterialTheme.typography.headlineMedium)
                SpacerH(8)
                Text("You write one way. Messages arrive in the other.",
                    style = MaterialTheme.typography.bodyMedium)
                SpacerH(24)

                Text("I speak / write in", style = MaterialTheme.typography.labelMedium)
                SpacerH(10)
                // The choice is single-select: each row compares its own code with speak, and
                // tapping a row replaces speak with that code.
                SpeakOptions.forEach { (code, label) ->
                    val selected = speak == code
                    LanguageOptionRow(label, selected) { speak = code }
                    SpacerH(8)
                }

                SpacerH(14)
                Text("I read messages in", style = MaterialTheme.typography.labelMedium)
                SpacerH(10)
                // Same single-select pattern for the read language, with its own state, so both
                // can be set independently.
                ReadOptions.forEach { (code, label) ->
                    val selected = read == code
                    LanguageOptionRow(label, selected) { read = code }
                    SpacerH(8)
                }
                SpacerH(12)
                Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(CynoraColors.banner).padding(12.dp)) {
                    Text("You can change this anytime in Translation settings. Auto-translate will be on by default.",
                        style = MaterialTheme.typography.bodySmall.copy(color = CynoraColors.bannerInk))
                }
                SpacerH(16)
                ErrorText(error)
            }
            Column(Modifier.padding(horizontal = 28.dp, vertical = 16.dp)) {
                PrimaryPillButton("Continue", loading = loading, onClick = {
                    scope.launch {
                        // Unlike the other screens, the error and loading state are reset inside
                        // the launched coroutine rather than before it starts.
                        error = null; loading = true
                        try {
                            // The token and both codes go through unchanged. onDone runs only if
                            // saveLanguages returns without throwing ApiException.
                            repo.saveLanguages(accessToken, speak, read)
                            onDone()
                        } catch (e: ApiException) {
                            error = e.message ?: "Could not save languages"
                        } finally {
                            loading = false
                        }
                    }
                })
            }
        }
    }
}

/**
 * Only describes the permissions. Both buttons just invoke their callbacks, and nothing on this
 * screen requests a permission itself.
 */
@Composable
fun PermissionsScreen(onContinue: () -> Unit, onSkip: () -> Unit) {
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 28.dp)) {
                SpacerH(28)
                StepDots(active = 3, total = 3)
                SpacerH(16)
                Text("Allow a few things", style = MaterialTheme.typography.headlineMedium)
                SpacerH(8)
                Text("Cynora works best with contacts, mic, and notifications.",
                    style = MaterialTheme.typography.bodyMedium)
                SpacerH(24)
                PermissionCard("Contacts", "Find people you already know and see their languages.")
                SpacerH(12)
                PermissionCard("Microphone", "Send voice notes with live translated transcripts.")
                SpacerH(12)
                PermissionCard("Notifications", "Know when a message arrives, already translated.")
            }
            // spacedBy puts a fixed 8 dp between the two buttons, so no explicit spacer is needed.
            Column(Modifier.padding(horizontal = 28.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PrimaryPillButton("Allow & continue", onClick = onContinue)
                SoftPillButton("Not now", onClick = onSkip)
            }
        }
    }
}

/**
 * A static explanatory card: an icon tile with a bullet glyph beside the title and body text, with
 * no click handling.
 */
@Composable
private fun PermissionCard(title: String, body: String) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CynoraColors.white)
        .padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(CynoraColors.banner),
            contentAlignment = Alignment.Center) {
            Text("•", color = CynoraColors.accent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        Column {
            Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            SpacerH(2)
            Text(body, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Draws a step indicator where the first `active` dots are wide and accent-coloured, and the rest
 * are narrow and border-coloured.
 */
@Composable
private fun StepDots(active: Int, total: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        repeat(total) { i ->
            val selected = i < active
            Box(Modifier.padding(horizontal = 3.dp)
                .size(width = if (selected) 22.dp else 6.dp, height = 6.dp)
                .clip(CircleShape).background(if (selected) CynoraColors.accent else CynoraColors.border))
        }
    }
}

/*
 * Onboarding screens: a welcome page, phone-based sign-up and sign-in, code verification, language
 * choice and a permissions prompt. Navigation stays with the caller, and each screen only reports
 * progress through its callbacks. The order the code needs is: signup or login, then verify with
 * the phone handed on through onOtpSent, then updateLanguages with an access token the caller
 * supplies. Each networked screen keeps its own remembered loading and error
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

import app.cynora.consumer.data.CynoraApiException
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.LanguageOptionRow
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.PrimaryPillButton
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
 * The sign-up form of [SignUpContent] in a scrolling column; the states it edits live here, and
 * onOtpSent gets the trimmed phone and the server's dev_otp.
 */
@Composable
fun SignUpScreen(repo: CynoraRepository, onBack: () -> Unit, onOtpSent: (String, String?) -> Unit) {
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp)) {
            SignUpContent(onBack, scope, repo, onOtpSent, remember { mutableStateOf("") }, remember { mutableStateOf("") },
                remember { mutableStateOf("") }, remember { mutableStateOf<String?>(null) }, remember { mutableStateOf(false) })
        }
    }
}

/**
 * The phone sign-in step of [SignInScreenContent]; onOtpSent gets the trimmed phone and the
 * server's dev_otp.
 */
@Composable
fun SignInScreen(repo: CynoraRepository, onBack: () -> Unit, onOtpSent: (String, String?) -> Unit) {
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp)) {
            SignInScreenContent(onBack, scope, repo, onOtpSent, remember { mutableStateOf("") },
                remember { mutableStateOf<String?>(null) }, remember { mutableStateOf(false) })
        }
    }
}

/**
 * Takes the phone to verify and an optional prefilled code; on a successful verify it calls
 * onVerified with no arguments, so this screen holds no token itself.
 */
@Composable
fun VerifyScreen(phone: String, initialOtp: String, repo: CynoraRepository, onVerified: () -> Unit) {
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp)) {
            // The prefill keeps digits only, at most six, as typing does.
            VerifyScreenContent(phone, initialOtp, this, scope, repo, onVerified,
                remember { mutableStateOf(initialOtp.filter { it.isDigit() }.take(6)) },
                remember { mutableStateOf<String?>(null) }, remember { mutableStateOf(false) })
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
internal val ReadOptions = listOf("en" to "English", "fr" to "Français", "es" to "Spanish",
    "pt" to "Português", "ja" to "Japanese", "de" to "German")

/**
 * Lets the user pick one language to write in and one to read in, then saves both with the given
 * access token and hands the saved profile to onDone.
 */
@Composable
fun LanguagesScreen(accessToken: String, repo: CynoraRepository, onDone: (MeResponse) -> Unit) {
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
                            // updateLanguages returns without throwing CynoraApiException.
                            onDone(repo.updateLanguages(accessToken, speak, read))
                        } catch (e: CynoraApiException) {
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

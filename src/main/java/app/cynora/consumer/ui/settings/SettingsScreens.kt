/*
 * The Settings tab and the pages it opens: account, translation (toggles, offline packs and the
 * language messages arrive in) and the fixed notification, privacy and linked-device pages. Each
 * saved profile is handed to onMeUpdated so the screens that share it show the new values.
 */
package app.cynora.consumer.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.api.OfflinePackResponse
import app.cynora.consumer.data.api.TranslationSettingsResponse
import app.cynora.consumer.ui.auth.ReadOptions
import app.cynora.consumer.ui.components.BackIconButton
import app.cynora.consumer.ui.components.CynoraTextField
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.InitialsAvatar
import app.cynora.consumer.ui.components.LanguageOptionRow
import app.cynora.consumer.ui.components.MainBottomNav
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.ScreenTitle
import app.cynora.consumer.ui.components.SettingsRow
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.contacts.langLabel
import app.cynora.consumer.ui.nav.MainTab
import app.cynora.consumer.ui.theme.CynoraColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every settings page is composed from three shared pieces: SettingsCard groups rows, Hairline
 * separates them, and SettingsHeader pairs a back button with a title. Server calls run in
 * coroutines from rememberCoroutineScope, so they belong to the screen that started them. Failures
 * are caught and their message goes into an error string shown by ErrorText. A saved profile is
 * handed to onMeUpdated and not kept locally, so a screen sees the change only when its me
 * argument changes. The translation page keeps its loaded data in MutableState holders and passes
 * those holders to helpers that write results back into them.
 */
@Composable
internal fun Hairline() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(CynoraColors.hairline))
}

/** A white rounded card holding settings rows. */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background, so the white fill is drawn inside the rounded shape and the
    // corners stay transparent.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CynoraColors.white), content = content)
}

@Composable
private fun SettingsHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BackIconButton(onBack)
        ScreenTitle(title)
    }
}

/** The Settings tab: the profile summary, rows to each settings page, and Log out. */
@Composable
internal fun SettingsHomeScreen(
    me: MeResponse?,
    repo: CynoraRepository,
    onTab: (MainTab) -> Unit,
    onTranslation: () -> Unit,
    onAccount: () -> Unit,
    onNotifications: () -> Unit,
    onPrivacy: () -> Unit,
    onDevices: () -> Unit,
    onLogout: () -> Unit,
) {
    // The logout coroutine is tied to this composition and is cancelled if the Settings tab leaves
    // it.
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
                SpacerH(20)
                ScreenTitle("Settings")
                SpacerH(16)
                SettingsCard {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // With no profile loaded yet, the avatar and name get an empty string
                        // instead of failing.
                        InitialsAvatar(me?.displayName ?: "")
                        Column(Modifier.padding(start = 12.dp)) {
                            Text(me?.displayName ?: "", style = MaterialTheme.typography.titleMedium)
                            // Missing parts are dropped before joining: username "ana" with no
                            // phone gives "ana", and with both missing the line is empty.
                            Text(listOfNotNull(me?.username, me?.phone).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                            Text("Reads ${langLabel(me?.readLang)}, writes ${langLabel(me?.speakLang)}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                SpacerH(16)
                SettingsCard {
                    SettingsRow("Translation", "Auto-translate, offline packs, language", onClick = onTranslation)
                    Hairline()
                    SettingsRow("Account", "Name, username, default tone", onClick = onAccount)
                    Hairline()
                    SettingsRow("Notifications", onClick = onNotifications)
                    Hairline()
                    SettingsRow("Privacy", onClick = onPrivacy)
                    Hairline()
                    SettingsRow("Linked devices", onClick = onDevices)
                }
                SpacerH(16)
                SettingsCard {
                    // onLogout runs only after repo.logout returns normally; if logout throws,
                    // navigation does not happen.
                    SettingsRow("Log out", onClick = { scope.launch { repo.logout(); onLogout() } })
                }
                SpacerH(16)
            }
            MainBottomNav(MainTab.Settings, onTab)
        }
    }
}

/** Edits name, username and default tone; Save sends them and hands on the new profile. */
@Composable
fun AccountScreen(
    token: String,
    me: MeResponse?,
    repo: CynoraRepository,
    onBack: () -> Unit,
    onMeUpdated: (MeResponse) -> Unit,
) {
    // Keyed on me?.id, the fields reset only when a profile with a different id arrives. A save
    // that returns the same id leaves the typed values in place.
    var name by remember(me?.id) { mutableStateOf(me?.displayName ?: "") }
    var username by remember(me?.id) { mutableStateOf(me?.username ?: "") }
    // "polite" is preselected when the profile has no default tone.
    var tone by remember(me?.id) { mutableStateOf(me?.defaultTone ?: "polite") }
    // These flags are not keyed on the profile, so they survive a change of me.
    var saving by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    PaperBackground {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            SpacerH(8)
            SettingsHeader("Account", onBack)
            SpacerH(16)
            // Any edit clears the "Saved" notice, so it only describes values that have not been
            // changed since the save.
            CynoraTextField(name, { name = it; saved = false }, label = "Display name")
            SpacerH(12)
            CynoraTextField(username, { username = it; saved = false }, label = "Username")
            SpacerH(16)
            Text("DEFAULT TONE", style = MaterialTheme.typography.labelMedium)
            SpacerH(8)
            listOf("polite", "formal", "business").forEach { option ->
                LanguageOptionRow(option.replaceFirstChar { it.uppercase() }, tone == option) { tone = option; saved = false }
                SpacerH(8)
            }
            ErrorText(error)
            if (saved) Text("Saved", color = CynoraColors.success, style = MaterialTheme.typography.bodySmall)
            SpacerH(12)
            // Save is disabled while the display name is blank or only whitespace.
            PrimaryPillButton("Save", enabled = name.isNotBlank(), loading = saving) {
                scope.launch {
                    saving = true
                    error = null
                    // Both values are trimmed, and a username that is blank after trimming is sent
                    // as null: "  " becomes null and " ana " becomes "ana".
                    runCatching { repo.updateProfile(token, displayName = name.trim(), username = username.trim().ifBlank { null }, defaultTone = tone) }
                        .onSuccess { onMeUpdated(it); saved = true }
                        .onFailure { error = it.message }
                    // This runs after both success and failure, so the loading state always ends.
                    saving = false
                }
            }
            SpacerH(16)
        }
    }
}

/** Sends one translation setting and shows the settings the server answers with. */
internal fun patchTranslationSettings(
    scope: CoroutineScope,
    repo: CynoraRepository,
    accessToken: String,
    settings: MutableState<TranslationSettingsResponse?>,
    error: MutableState<String?>,
    autoTranslate: Boolean? = null,
    showOriginal: Boolean? = null,
    offlineEnabled: Boolean? = null,
) {
    // The call is launched and this function returns at once. Callers set one flag, and the others
    // stay null.
    scope.launch {
        // On success the whole settings value is replaced by the server's answer and any old error
        // is cleared.
        runCatching { repo.updateTranslationSettings(accessToken, autoTranslate, showOriginal, offlineEnabled) }
            .onSuccess { settings.value = it; error.value = null }
            .onFailure { error.value = it.message }
    }
}

/** The three translation toggles, the offline packs and the language messages arrive in. */
@Composable
fun TranslationSettingsScreen(
    token: String,
    me: MeResponse?,
    repo: CynoraRepository,
    onBack: () -> Unit,
    onMeUpdated: (MeResponse) -> Unit,
) {
    // These are plain MutableState objects, not delegated properties, because the helpers below
    // receive the holders and write into them.
    val settings = remember { mutableStateOf<TranslationSettingsResponse?>(null) }
    val packs = remember { mutableStateOf<List<OfflinePackResponse>>(emptyList()) }
    // The downloaded set starts empty each time the screen enters composition and is only read and
    // written through PackListContent.
    val downloaded = remember { mutableStateOf<Set<String>>(emptySet()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on token, both loads run again if the token changes. They run one after the other, a
    // failed settings load does not stop the packs load, and a second failure overwrites the first
    // message.
    LaunchedEffect(token) {
        runCatching { repo.translationSettings(token) }.onSuccess { settings.value = it }.onFailure { error.value = it.message }
        runCatching { repo.offlinePacks(token) }.onSuccess { packs.value = it }.onFailure { error.value = it.message }
    }
    PaperBackground {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            SpacerH(8)
            SettingsHeader("Translation", onBack)
            ErrorText(error.value)
            SpacerH(12)
            // The toggles card is not drawn until the settings have loaded.
            settings.value?.let { response ->
                SettingsCard { TranslationSettingsRows(response, scope, repo, token, settings, error) }
            }
            SpacerH(20)
            Text("OFFLINE PACKS", style = MaterialTheme.typography.labelMedium)
            SpacerH(8)
            // PackListContent returns a composable lambda that is invoked immediately inside the
            // card.
            SettingsCard { PackListContent(packs, downloaded, scope, repo, token, error)() }
            SpacerH(20)
            Text("TRANSLATE MESSAGES INTO", style = MaterialTheme.typography.labelMedium)
            SpacerH(8)
            // Each entry is split into a language code and a label. The selected row comes from
            // me?.readLang, so the mark moves only after the updated profile comes back through
            // me.
            ReadOptions.forEach { (code, label) ->
                LanguageOptionRow(label, me?.readLang == code) {
                    // Each tap launches its own coroutine, so quick taps on different languages
                    // can be in flight at the same time.
                    scope.launch { submitTranslationCode(onMeUpdated, repo, token, code, error) }
                }
                SpacerH(8)
            }
            SpacerH(16)
        }
    }
}

/** A fixed page: a title, its text and back. */
@Composable
fun StubSettingsScreen(title: String, body: String, onBack: () -> Unit) {
    PaperBackground {
        // Unlike the other pages, this column does not scroll, so the body must fit on the screen.
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
            SpacerH(8)
            SettingsHeader(title, onBack)
            SpacerH(16)
            Text(body, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

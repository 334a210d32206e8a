/*
 * Builds two Compose screens on top of CynoraRepository. The first loads the user's contacts,
 * filters them locally as the user types, and opens a chat when a row is tapped. The second
 * searches for users, collects a selection and creates a group. Each screen keeps its data in
 * remembered Compose state and runs repository calls in a coroutine scope tied to the composition.
 * Results, or the failure message, are written back into that state, which recomposes the UI. The
 * screens hand control back only through the callbacks passed in, giving each one the id the
 * repository returned.
 */
package app.cynora.consumer.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.SearchUserHit
import app.cynora.consumer.ui.components.BackIconButton
import app.cynora.consumer.ui.components.CenterLoading
import app.cynora.consumer.ui.components.EmptyState
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.InitialsAvatar
import app.cynora.consumer.ui.components.MainBottomNav
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.ScreenTitle
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.components.CynoraTextField
import app.cynora.consumer.ui.nav.MainTab
import app.cynora.consumer.ui.theme.CynoraColors
import app.cynora.consumer.ui.theme.cynoraSans

import kotlinx.coroutines.launch

/**
 * Shows the contact list with a header, local search, a list or empty state, and the bottom
 * navigation. onAdd is reached from both the round plus button and the empty state's call to
 * action.
 */
@Composable
internal fun ContactsScreen(
    accessToken: String,
    repo: CynoraRepository,
    onTab: (MainTab) -> Unit,
    onAdd: () -> Unit,
    onOpenChat: (String) -> Unit,
) {
    // Holds the last list that loaded successfully. A failed reload leaves it unchanged, so
    // earlier contacts stay on screen beside the error.
    var contacts by remember { mutableStateOf<List<SearchUserHit>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    // Starts true so the spinner shows before the first response. reload clears it after success
    // or failure alike.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // This scope is cancelled when the screen leaves the composition, and in-flight loads and
    // createDirect calls are cancelled with it.
    val scope = rememberCoroutineScope()
    // On success, reload replaces the list and clears any earlier error. On failure it stores only
    // the exception message, which ErrorText shows in the header.
    fun reload() {
        scope.launch {
            runCatching { repo.listContacts(accessToken) }
                .onSuccess { contacts = it; error = null }
                .onFailure { error = it.message }
            loading = false
        }
    }

    // Keyed on accessToken, so the load runs once on entry and again whenever a different token is
    // passed in.
    LaunchedEffect(accessToken) { reload() }

    // Filtering is case-insensitive and needs no server call. For example, query "an" matches
    // display name "Diana" or username "anna". A null username counts as no match, and a blank
    // query such as "  " shows every contact.
    val filtered = if (query.isBlank()) contacts else contacts.filter {
        it.displayName.contains(query, ignoreCase = true) ||
            (it.username?.contains(query, ignoreCase = true) ?: false)
    }

    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            // Header
            Column(Modifier.padding(horizontal = 20.dp)) {
                SpacerH(20)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ScreenTitle("Contacts", modifier = Modifier.weight(1f))
                    // Add-contact affordance
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(CynoraColors.accent)
                            .clickable { onAdd() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Default.Add, contentDescription = "Add", modifier = Modifier.size(22.dp), tint = CynoraColors.white)
                    }
                }
                SpacerH(12)
                SearchBar(value = query, onValueChange = { query = it })
                SpacerH(8)
                ErrorText(error)
            }

            when {
                // Branch order matters. The spinner shows only while the first load is pending
                // with nothing cached. After that, an empty filtered list shows the empty state,
                // whether there are no contacts or the search matched none.
                loading && contacts.isEmpty() -> Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { CenterLoading() }
                filtered.isEmpty() -> Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    EmptyState(
                        title = "No contacts yet",
                        subtitle = "Search people and add them to start chatting across languages.",
                        cta = "Find people",
                        onCta = onAdd,
                    )
                }
                else -> LazyColumn(Modifier.weight(1f)) {
                    // Rows are keyed by user id.
                    items(filtered, key = { it.id }) { hit ->
                        ContactRow(hit = hit, onClick = {
                            scope.launch {
                                // Asks the repository for the chat with this user and passes the
                                // returned chat's id to onOpenChat. A failure is shown through the
                                // same error state as load failures.
                                runCatching { repo.createDirect(accessToken, hit.id) }
                                    .onSuccess { onOpenChat(it.id) }
                                    .onFailure { error = it.message }
                            }
                        })
                    }
                }
            }

            // Marks Contacts as the current tab. Tab presses go straight to onTab.
            MainBottomNav(MainTab.Contacts, onTab)
        }
    }
}

@Composable
private fun SearchBar(value: String, onValueChange: (String) -> Unit) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().height(44.dp)
            .clip(RoundedCornerShape(12.dp)).background(CynoraColors.white)
            .border(1.dp, CynoraColors.hairline, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = CynoraColors.ink, fontSize = 15.sp),
        singleLine = true,
        cursorBrush = SolidColor(CynoraColors.accent),
        decorationBox = { inner ->
            Box {
                // The hint is drawn only while the field is empty. It sits under the real text
                // field in the same Box, so typing replaces it.
                if (value.isEmpty()) Text("Search contacts", color = CynoraColors.muted, fontSize = 15.sp)
                inner()
            }
        },
    )
}

/**
 * One 72dp contact row ending with a language chip, followed by a 1dp divider.
 */
@Composable
internal fun ContactRow(hit: SearchUserHit, onClick: () -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().height(72.dp).clickable { onClick() }
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InitialsAvatar(hit.displayName)
            Column(Modifier.weight(1f)) {
                Text(hit.displayName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // Joins the language label with the username, dropping the username when it is
                // null. For example, primaryLang "es" with username "maria" gives "Spanish,
                // maria". langLabel never returns null, so only the username can be dropped.
                Text(
                    listOfNotNull(langLabel(hit.primaryLang), hit.username).joinToString(", "),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Box(
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .background(CynoraColors.chipFill)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            ) {
                // The chip shows the raw language code uppercased, for example "es" becomes "ES",
                // unlike the friendly label in the subtitle.
                Text(
                    hit.primaryLang.uppercase(),
                    fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = CynoraColors.muted,
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(CynoraColors.rowDivider))
    }
}

/**
 * Lets the user name a group, search for people, toggle members on or off, and create the group.
 * onCreated receives the new group's id.
 */
@Composable
fun NewGroupScreen(
    accessToken: String,
    repo: CynoraRepository,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<SearchUserHit>>(emptyList()) }
    // Holds the selected ids, used for membership checks and the create request. selectedHits
    // holds the matching user objects for the count, and the click handler updates both together.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }
    var selectedHits by remember { mutableStateOf<List<SearchUserHit>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    PaperBackground {
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
            SpacerH(8)
            Row(verticalAlignment = Alignment.CenterVertically) {
                BackIconButton(onBack)
                Text(
                    "New group", modifier = Modifier.weight(1f),
                    fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = cynoraSans,
                )
            }
            SpacerH(16)
            CynoraTextField(value = name, onValueChange = { name = it }, label = "Group name", placeholder = "Family Reunion")
            SpacerH(12)
            CynoraTextField(
                value = query, onValueChange = {
                    query = it
                    if (it.trim().length >= 2) {
                        scope.launch {
                            runCatching { repo.search(accessToken, it) }
                                .onSuccess { r -> if (query == it) results = r }
                                .onFailure { e -> error = e.message }
                        }
                    } else results = emptyList()
                },
                label = "Add members", placeholder = "Search people",
            )
            SpacerH(8)
            // The count comes from selectedHits, not from the visible results, so members picked
            // earlier still count after the search text changes.
            if (selectedHits.isNotEmpty()) {
                Text("${selectedHits.size} selected", style = MaterialTheme.typography.labelMedium, color = CynoraColors.muted)
                SpacerH(8)
            }
            ErrorText(error)
            LazyColumn(Modifier.weight(1f)) {
                items(results, key = { it.id }) { hit ->
                    val isSel = hit.id in selected
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Tapping toggles membership. Removing filters selectedHits by id, and
                            // adding appends the hit, so one user appears only once.
                            selected = if (isSel) selected - hit.id else selected + hit.id
                            selectedHits = if (isSel) selectedHits.filterNot { it.id == hit.id }
                            else selectedHits + hit
                        }.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        InitialsAvatar(hit.displayName)
                        Column(Modifier.weight(1f)) {
                            Text(hit.displayName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                            Text(hit.primaryLang, style = MaterialTheme.typography.bodySmall)
                        }
                        // Labels each row as added or not, with a success color for selected
                        // members.
                        Text(if (isSel) "Added" else "Tap to add", style = MaterialTheme.typography.bodySmall,
                            color = if (isSel) CynoraColors.success else CynoraColors.muted)
                    }
                    Box(Modifier.fillMaxWidth().height(1.dp).background(CynoraColors.rowDivider))
                }
            }
            // Enabled only with a non-blank name and at least one selected member.
            PrimaryPillButton(
                text = "Create group",
                enabled = name.isNotBlank() && selected.isNotEmpty(),
                loading = busy,
            ) {
                // busy shows the button's loading state during the request. The name is trimmed
                // and the ids are sent as a list. busy is reset after success or failure, and a
                // failure message appears in ErrorText.
                scope.launch {
                    busy = true
                    runCatching {
                        repo.createGroup(accessToken, name.trim(), selected.toList())
                    }.onSuccess { onCreated(it.id) }.onFailure { error = it.message }
                    busy = false
                }
            }
            SpacerH(16)
        }
    }
}

/**
 * Maps a language code to a display label after lowercasing it, so "ES" and "es" both give
 * "Spanish". An empty code gives "English". A null code also gives "English", through the else
 * branch's elvis. An unknown code such as "de" is shown uppercased as "DE".
 */
internal fun langLabel(code: String?): String = when (code?.lowercase()) {
    "en", "" -> "English"
    "es" -> "Spanish"
    "fr" -> "Français"
    "pt" -> "Português"
    "yo" -> "Yorùbá"
    "ja" -> "日本語"
    else -> code?.uppercase() ?: "English"
}

/*
 * Builds two screens for one chat message: a detail view showing the message's original text, its
 * first successful translation, a tone note chosen by language and fixed reply suggestions, plus a
 * form for reporting the message. The detail screen fetches the chat's messages and keeps the one
 * whose id matches. Replies and reports run on the composable's coroutine scope and call onBack or
 * onDone only after the repository call succeeds. All state lives in remembered mutable state, so
 * it starts fresh each time a screen enters composition, and repository failures surface as the
 * exception's message in the error text.
 */
package app.cynora.consumer.ui.chats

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MessageResponse
import app.cynora.consumer.ui.components.BackIconButton
import app.cynora.consumer.ui.components.CenterLoading
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.components.CynoraTextField
import app.cynora.consumer.ui.theme.CynoraColors
import app.cynora.consumer.ui.theme.cynoraSans

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Shows one message from a chat, looked up by id among all the chat's messages, and lets the user
 * send a canned reply or open reporting through onReport. While loading, a spinner replaces the
 * body. If the message is missing, an error replaces the body. Otherwise a scrollable column shows
 * the original, the translation, the tone note, the replies and the action chips.
 */
@Composable
fun MessageInsightScreen(
    chatId: String,
    messageId: String,
    accessToken: String,
    speakLang: String?,
    repo: CynoraRepository,
    onBack: () -> Unit,
    onReport: () -> Unit,
) {
    // Null until the fetch finds a message whose id matches; the body renders only once this is
    // set.
    val message = remember { mutableStateOf<MessageResponse?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // True while a reply is in flight; it disables every reply row so a second tap cannot start a
    // parallel send.
    val sending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Reruns whenever the chat, message or token changes, cancelling any fetch still running for
    // the old keys.
    LaunchedEffect(chatId, messageId, accessToken) {
        // Set again here because a rerun after a key change starts with loading already false and
        // with the previous run's message and error.
        loading.value = true
        message.value = null
        error.value = null
        // There is no single-message fetch, so the whole list is pulled and searched by id; a
        // present but unmatched list reports "Message not found".
        runCatching { repo.listMessages(accessToken, chatId) }
            .onSuccess { rows ->
                message.value = rows.firstOrNull { it.id == messageId }
                if (message.value == null) error.value = "Message not found"
            }
            // A run cancelled by a key change stops here instead of showing the cancellation.
            .onFailure { ensureActive(); error.value = it.message }
        loading.value = false
    }

    val msg = message.value
    // Only a translation with status "ok" counts; the result is null when msg is null or none has
    // that status, and later entries are ignored.
    val translationOk = msg?.translations?.firstOrNull { it.status == "ok" }
    // The list is the same three lines whatever the language, since suggestedReplies does not read
    // its argument.
    val replies = suggestedReplies(msg?.sourceLang)

    PaperBackground {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CynoraColors.white)
                    .padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BackIconButton(onBack = onBack)
                Text(
                    "Message details",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = cynoraSans,
                    modifier = Modifier.weight(1f),
                )
                // This close button calls the same onBack as the back arrow, so both leave the
                // screen the same way.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(CynoraColors.chipFill)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = CynoraColors.ink)
                }
            }
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CynoraColors.hairline))

            // Branch order matters: loading is checked first so a refetch hides stale content, and
            // msg is checked before the body so the body can use it as non-null.
            when {
                loading.value -> CenterLoading()
                msg == null -> Column(Modifier.padding(20.dp)) { ErrorText(error.value ?: "Unavailable") }
                else -> Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Placed inside the body so a failed reply send shows its message above the
                    // content while the message stays visible.
                    ErrorText(error.value)

                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The language code is shown uppercased, e.g. sourceLang "ja" gives
                        // "ORIGINAL, JA".
                        Text(
                            "ORIGINAL, ${msg.sourceLang.uppercase()}",
                            color = CynoraColors.muted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Text(msg.sourceText, fontSize = 18.sp, lineHeight = 26.sp)
                    }

                    // The section appears only when an "ok" translation has a body with
                    // non-whitespace text; a body of "  " hides it.
                    translationOk?.body?.takeIf { it.isNotBlank() }?.let { body ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "TRANSLATION",
                                color = CynoraColors.muted,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Text(body, fontSize = 16.sp, lineHeight = 22.sp)
                        }
                    }

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(CynoraColors.composerHint)
                            .padding(12.dp),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                "✦ CULTURAL NOTE",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = CynoraColors.bannerInk,
                            )
                            // The note depends mainly on the source language; only the fallback
                            // case quotes part of the text.
                            Text(
                                culturalNote(msg.sourceLang, msg.sourceText),
                                style = MaterialTheme.typography.bodyMedium.copy(color = CynoraColors.bannerInk),
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // These tone labels are fixed and have no click handling.
                                listOf("Polite", "Formal", "Business").forEach { tone ->
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(CynoraColors.white)
                                            .padding(horizontal = 8.dp, vertical = 3.dp),
                                    ) {
                                        Text(tone, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = CynoraColors.bannerInk)
                                    }
                                }
                            }
                        }
                    }

                    Text("SUGGESTED REPLIES", color = CynoraColors.muted, style = MaterialTheme.typography.labelMedium)
                    replies.forEach { reply ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .border(1.dp, CynoraColors.border, RoundedCornerShape(14.dp))
                                .background(CynoraColors.white)
                                .clickable(enabled = !sending.value) {
                                    // The send runs in the screen's scope, so leaving the screen
                                    // cancels it.
                                    scope.launch {
                                        sending.value = true
                                        // speakLang is passed through as given, including null; on
                                        // success onBack closes the screen, and on failure the
                                        // error is shown and the user can pick again.
                                        runCatching { repo.sendMessage(accessToken, chatId, reply, speakLang) }
                                            .onSuccess { onBack() }
                                            .onFailure { error.value = it.message }
                                        // Reset after either outcome so the rows become tappable
                                        // again after a failed send.
                                        sending.value = false
                                    }
                                }
                                .padding(horizontal = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(reply, fontSize = 15.sp, modifier = Modifier.weight(1f))
                            Text("↩", color = CynoraColors.accent, fontWeight = FontWeight.Bold)
                        }
                    }

                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ActionChip("Copy") {}
                        ActionChip("Report", onClick = onReport)
                    }
                    SpacerH(12)
                }
            }
        }
    }
}

/**
 * A form for reporting a message, where the only user input is free-text notes. Submitting sends
 * the message id and notes through the repository, then calls onDone on success or shows the
 * failure message and stays.
 */
@Composable
fun ReportMessageScreen(
    messageId: String,
    accessToken: String,
    repo: CynoraRepository,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // Starts empty; blank notes are sent as null.
    val notes = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    PaperBackground {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
            SpacerH(8)
            Row(verticalAlignment = Alignment.CenterVertically) {
                BackIconButton(onBack = onBack)
                Text("Report message", style = MaterialTheme.typography.headlineMedium)
            }
            SpacerH(16)
            Text(
                "Tell us what’s wrong. Reports help keep Cynora safe.",
                color = CynoraColors.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
            SpacerH(16)
            CynoraTextField(notes.value, { notes.value = it }, label = "Notes", placeholder = "Optional details")
            SpacerH(12)
            ErrorText(error.value)
            SpacerH(12)
            PrimaryPillButton(
                text = "Submit report",
                loading = loading.value,
                onClick = {
                    scope.launch {
                        // The loading flag is passed to the button for its progress state and is
                        // cleared after either outcome.
                        reportInsightMessage(loading, repo, accessToken, messageId, notes, onDone, error)
                    }
                },
            )
        }
    }
}

/**
 * A 48dp tall rounded chip that runs onClick on tap, used for the row of message actions.
 */
@Composable
private fun ActionChip(label: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CynoraColors.chipFill)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The language code is lowercased before matching, so "ES" and "es" pick the same note. Any other
 * code falls back to a generic note that names the code as given and quotes the first 80
 * characters of the text; a 200-character message is cut to 80, and a shorter one is quoted whole.
 */
private fun culturalNote(lang: String, text: String): String = when (lang.lowercase()) {
    "es" -> "Spanish tone can read warmer than English. The sender may be friendly, not necessarily informal about the topic."
    "ja" -> "In Japanese business settings, polite phrasing often softens commitment. “I’ll consider it positively” is not always a firm yes."
    "yo" -> "Yorùbá greetings and honorifics carry respect. A warm phrasing may signal status more than casualness."
    else -> "Tone and politeness markers in $lang may not map 1:1 into your language. Read the original when unsure.\n\n“${text.take(80)}\""
}

/**
 * Returns the same three replies for every language, including null.
 */
private fun suggestedReplies(lang: String?): List<String> = listOf(
    "Thanks! Let me know what you decide.",
    "Happy to adjust if needed.",
    "Got it, talk soon.",
)

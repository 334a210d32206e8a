/*
 * Sends a chat reply through the repository, raising sending for the call's duration; success runs
 * onBack, and failure stores its message in error.
 */
package app.cynora.consumer.ui.chats

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository

internal suspend fun sendInsightMessage(
    sending: MutableState<Boolean>,
    repo: CynoraRepository,
    accessToken: String,
    chatId: String,
    reply: String,
    speakLang: String,
    onBack: () -> Unit,
    error: MutableState<String?>,
) {
    sending.value = true
    runCatching { repo.sendMessage(accessToken, chatId, reply, speakLang) }
        .onSuccess { onBack() }
        .onFailure { error.value = it.message }
    // Cleared after either outcome, since runCatching absorbs the exception.
    sending.value = false
}

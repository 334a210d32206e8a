/*
 * Reports a message through the repository while loading is raised, then runs onDone or stores the
 * failure message in error.
 */
package app.cynora.consumer.ui.chats

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository

internal suspend fun reportInsightMessage(
    loading: MutableState<Boolean>,
    repo: CynoraRepository,
    accessToken: String,
    messageId: String,
    notes: MutableState<String>,
    onDone: () -> Unit,
    error: MutableState<String?>,
) {
    loading.value = true
    // Blank or whitespace-only notes go to the repository as null.
    runCatching { repo.reportMessage(accessToken, messageId, notes = notes.value.ifBlank { null }) }
        .onSuccess { onDone() }
        .onFailure { error.value = it.message }
    loading.value = false
}

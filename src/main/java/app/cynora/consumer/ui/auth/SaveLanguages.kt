/*
 * Sends the chosen speak and read languages to the repository, sets the shared loading and error
 * states around the call, and calls onDone only when the save succeeds.
 */
package app.cynora.consumer.ui.auth

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse

private suspend fun saveLanguages(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repo: CynoraRepository,
    accessToken: String,
    speak: MutableState<String>,
    read: MutableState<String>,
    onDone: () -> Unit,
) {
    loading.value = true
    error.value = null
    runCatching<MeResponse> {
        repo.updateLanguages(accessToken, speak.value, read.value)
    }.onSuccess {
        onDone()
    }.onFailure { error.value = it.message ?: "Could not save" }
    // This runs after either outcome, so the loading flag is cleared on failure as well.
    loading.value = false
}

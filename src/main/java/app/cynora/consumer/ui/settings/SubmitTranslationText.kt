/*
 * Saves the translation target text through a profile update and hands the returned profile to
 * onMeUpdated.
 */
package app.cynora.consumer.ui.settings

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse

internal suspend fun submitTranslationText(
  onMeUpdated: (MeResponse) -> Unit,
  repository: CynoraRepository,
  accessToken: String,
  text: String,
  error: MutableState<String?>,
) {
  // Any exception becomes error's value, or null if it has no message, and nothing is rethrown.
  runCatching {
      onMeUpdated(repository.updateProfile(accessToken = accessToken, readLang = text))
    }
    .onFailure { error.value = it.message }
}

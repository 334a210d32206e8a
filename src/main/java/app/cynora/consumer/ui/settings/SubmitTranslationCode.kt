/*
 * Saves the translation language code through a profile update and passes the returned profile to
 * onMeUpdated.
 */
package app.cynora.consumer.ui.settings

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse

internal suspend fun submitTranslationCode(
  onMeUpdated: (MeResponse) -> Unit,
  repository: CynoraRepository,
  accessToken: String,
  code: String,
  error: MutableState<String?>,
) {
  // Failures, including one thrown by onMeUpdated, go to error instead of propagating, and success
  // leaves error unchanged.
  runCatching {
      onMeUpdated(
        repository.updateProfile(
          accessToken = accessToken,
          readLang = code,
        ),
      )
    }
    .onFailure { error.value = it.message }
}

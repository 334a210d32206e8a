/*
 * Renders three translation preference rows separated by hairlines, each holding a toggle whose
 * checked state comes from response. Flipping a toggle calls patchTranslationSettings with only
 * that row's named flag. The call also passes the scope, repository, token and the settings and
 * error states, so each change carries a single field.
 */
package app.cynora.consumer.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.TranslationSettingsResponse
import app.cynora.consumer.ui.components.ProtoToggle
import app.cynora.consumer.ui.components.SettingsRow
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun TranslationSettingsRows(
  response: TranslationSettingsResponse,
  scope: CoroutineScope,
  repo: CynoraRepository,
  accessToken: String,
  settings: MutableState<TranslationSettingsResponse?>,
  error: MutableState<String?>,
) {
  SettingsRow(title = "Auto-translate messages", subtitle = "Incoming messages appear in your language.") {
    // The toggle reads response rather than settings, so it shows a new value once the caller
    // recomposes with an updated response.
    ProtoToggle(
      checked = response.autoTranslate,
      onChange = {
        patchTranslationSettings(scope, repo, accessToken, settings, error, autoTranslate = it)
      },
    )
  }
  Hairline()
  SettingsRow(
    title = "Show original text",
    subtitle = "Keep the sender\u2019s words under each translation.",
  ) {
    ProtoToggle(
      checked = response.showOriginal,
      onChange = {
        patchTranslationSettings(scope, repo, accessToken, settings, error, showOriginal = it)
      },
    )
  }
  Hairline()
  SettingsRow(
    title = "Translate offline",
    subtitle = "Use downloaded packs when you have no signal.",
  ) {
    // This toggle follows the same pattern and passes only offlineEnabled to the patch.
    ProtoToggle(
      checked = response.offlineEnabled,
      onChange = {
        patchTranslationSettings(scope, repo, accessToken, settings, error, offlineEnabled = it)
      },
    )
  }
}

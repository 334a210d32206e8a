/*
 * Shows translation settings for the signed-in session, passing it the cached profile and writing
 * any profile the screen returns back into the shared state so other routes see it.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.settings.TranslationSettingsScreen

internal class TranslationSettingsRoute(
  private val current: Session,
  private val repo: CynoraRepository,
  private val nav: NavHostController,
  private val meState: MutableState<MeResponse?>,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // Without an access token this destination renders nothing.
    val token = current.accessToken ?: return
    // May still be null before the profile loads; the screen receives it as is.
    val response = meState.value
    TranslationSettingsScreen(
      token = token,
      me = response,
      repo = repo,
      onBack = { nav.popBackStack() },
      onMeUpdated = { meState.value = it },
    )
  }
}

/*
 * Shows the account screen for the signed-in session, passing the cached profile and storing each
 * updated profile in the shared state that other destinations read.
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
import app.cynora.consumer.ui.settings.AccountScreen

internal class AccountRoute(
  private val current: Session,
  private val repo: CynoraRepository,
  private val nav: NavHostController,
  private val meState: MutableState<MeResponse?>,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // Renders nothing when the session lacks an access token.
    val token = current.accessToken ?: return
    // Read during composition, so a new profile recomposes this screen.
    val response = meState.value
    AccountScreen(
      token = token,
      me = response,
      repo = repo,
      onBack = { nav.popBackStack() },
      onMeUpdated = { meState.value = it },
    )
  }
}

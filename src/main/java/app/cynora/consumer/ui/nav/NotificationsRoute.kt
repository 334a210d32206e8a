/*
 * Shows a placeholder notifications settings page with a fixed title and text, where back pops
 * this destination off the stack.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.ui.settings.StubSettingsScreen

internal class NotificationsRoute(
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // Holds no session or repository, so it renders even without an access token.
    StubSettingsScreen(
      title = "Notifications",
      body = "Message, call, and cultural-note alerts will land here. Push wiring ships with the realtime client.",
      onBack = { nav.popBackStack() },
    )
  }
}

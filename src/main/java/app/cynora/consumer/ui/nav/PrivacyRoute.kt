/*
 * Shows a fixed-text privacy settings page whose only action, back, pops this destination.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.ui.settings.StubSettingsScreen

internal class PrivacyRoute(
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // It needs no token, so it always renders; the body directs users elsewhere to report
    // messages.
    StubSettingsScreen(
      title = "Privacy",
      body = "Last seen, read receipts, and blocked contacts. Report a message from Message details in a chat.",
      onBack = { nav.popBackStack() },
    )
  }
}

/*
 * Shows a fixed-text linked devices page naming the current phone as the active session, with back
 * popping this destination.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.ui.settings.StubSettingsScreen

internal class LinkedDevicesRoute(
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // The text is static and not read from any session, so no real device data appears.
    StubSettingsScreen(
      title = "Linked devices",
      body = "This phone is your active session. Desktop linking arrives with the workspace client.",
      onBack = { nav.popBackStack() },
    )
  }
}

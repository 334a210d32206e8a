/*
 * Renders the welcome screen as a navigation destination, sending its two buttons to the sign-in
 * and sign-up routes.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.ui.auth.WelcomeScreen

internal class WelcomeRoute(
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
    // Each tap pushes a new entry, so back returns here.
    WelcomeScreen(
      onSignIn = { nav.navigate("sign_in") },
      onSignUp = { nav.navigate("sign_up") },
    )
  }
}

/*
 * Shows the sign-up screen and hands it a back action and a callback that opens the verify route
 * for the entered phone and OTP hint.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.auth.SignUpScreen

class SignUpComposable(
    private val repo: CynoraRepository,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        // The otpHint may be null here; VerifyComposable later reads missing route arguments as
        // empty strings.
        val onSignUp = remember(nav) { { phone: String, otpHint: String? -> nav.navigate(verifyRoute(phone, otpHint)); Unit } }
        SignUpScreen(repo, onBack, onSignUp)
    }
}

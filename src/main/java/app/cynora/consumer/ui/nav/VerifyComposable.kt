/*
 * Shows the verify screen, rebuilding the phone number and OTP hint from the route arguments that
 * sign-up put there.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.auth.VerifyScreen

class VerifyComposable(
    private val repo: CynoraRepository,
    private val nav: NavHostController,
) {
    /**
     * The verify screen's callback goes to "languages", popping the back stack
     * up to and including "welcome".
     */
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing "phone" argument becomes an empty string before decodePhone runs, so
        // decodePhone never receives null.
        val phone = decodePhone(entry.arguments?.getString("phone").orEmpty())
        // The screen gets an empty string, never null, when no OTP hint was put in the route.
        val otpHint = entry.arguments?.getString("otp").orEmpty()
        // Keying remember on nav keeps the same lambda across recompositions; the trailing Unit
        // makes the lambda return Unit instead of navigate's result.
        val onVerified = remember(nav) { { nav.navigate("languages") { popUpTo("welcome") { inclusive = true } }; Unit } }
        VerifyScreen(phone, otpHint, repo, onVerified)
    }
}

/*
 * Shows the languages screen for a signed-in session, or sends the user back to "welcome" when
 * there is no access token. The profile the screen saves goes into the shared state.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.auth.LanguagesScreen

class LanguagesComposable(
    private val current: Session,
    private val nav: NavHostController,
    private val repo: CynoraRepository,
    private val meState: MutableState<MeResponse?>,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val token = current.accessToken
        if (token == null) {
            // Navigating inside LaunchedEffect(Unit) runs once as a side effect instead of on
            // every recomposition; popUpTo(0) is not inclusive here.
            LaunchedEffect(Unit) { nav.navigate("welcome") { popUpTo(0) } }
            // Returning early means LanguagesScreen is only composed with a non-null token.
            return
        }
        // This pushes "permissions" without popping, so "languages" stays on the back stack
        // beneath it.
        val onDone = remember(nav) { { saved: MeResponse -> meState.value = saved; nav.navigate("permissions"); Unit } }
        LanguagesScreen(token, repo, onDone)
    }
}

/*
 * Builds the content for the main route, choosing between a redirect and the signed-in shell based
 * on whether the session holds an access token. With a token, the token, the profile from the
 * shared meState and the repository go into MainShell, along with callbacks that each navigate to
 * a fixed route. Without one, an effect navigates to Welcome.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.session.Session

/** The session-gated main route: without an access token it leaves, otherwise it hosts the tabbed [MainShell]. */
internal fun mainRoute(
    session: Session,
    nav: NavHostController,
    repo: CynoraRepository,
    meState: MutableState<MeResponse?>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val token = session.accessToken
    if (token == null) {
        // Keyed on Unit, the effect runs once while this branch stays composed, so recompositions
        // do not navigate again. The popUpTo(0) inclusive option is the same one logout uses.
        LaunchedEffect(Unit) {
            nav.navigate(Routes.Welcome) { popUpTo(0) { inclusive = true } }
        }
    } else {
        // Reading meState.value here makes a later change to the shared state recompose and pass
        // MainShell the new profile. The value may still be null, which MainShell accepts.
        val me = meState.value
        // The four-tab shell: Chats / Calls / Contacts / Settings.
        MainShell(
            accessToken = token,
            me = me,
            repo = repo,
            onOpenChat = { chatId -> nav.navigate(Routes.conversation(chatId)) },
            onNewChat = { nav.navigate(Routes.NewChat) },
            onTranslation = { nav.navigate(Routes.Translation) },
            onAccount = { nav.navigate(Routes.Account) },
            onNotifications = { nav.navigate(Routes.Notifications) },
            onPrivacy = { nav.navigate(Routes.Privacy) },
            onDevices = { nav.navigate(Routes.Devices) },
            onLogout = {
                nav.navigate(Routes.Welcome) { popUpTo(0) { inclusive = true } }
            },
        )
    }
}

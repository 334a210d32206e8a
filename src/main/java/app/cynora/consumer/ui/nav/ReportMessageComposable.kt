/*
 * Shows the report screen for one message, taking the message id from the route and the token from
 * the session, and gives the screen two exits: one pop or two.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.chats.ReportMessageScreen

class ReportMessageComposable(
    private val current: Session,
    private val repo: CynoraRepository,
    private val nav: NavHostController,
) {
    /** Report the message named in the route; nothing is shown without a session token. */
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Returning here leaves the destination empty, so ReportMessageScreen always receives a
        // non-null token.
        val token = current.accessToken ?: return
        // A missing "messageId" argument becomes an empty string rather than null.
        val messageId = entry.arguments?.getString("messageId") ?: ""
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        // This pops two entries in a row, so the user lands two screens below this one.
        val onBackTwice = remember(nav) { { nav.popBackStack(); nav.popBackStack(); Unit } }
        ReportMessageScreen(messageId, token, repo, onBack, onBackTwice)
    }
}

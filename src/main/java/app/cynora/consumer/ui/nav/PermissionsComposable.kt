/*
 * Shows the permissions screen and wires both of its callbacks to one navigation into "main".
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.cynora.consumer.ui.auth.PermissionsScreen

class PermissionsComposable(
    private val nav: NavHostController,
) {
    /**
     * Both exits of Permissions go to "main", clearing the whole back stack.
     */
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Passing inclusive = true to popUpTo(0) also removes the start entry, so pressing back
        // from "main" cannot return to this flow.
        val onContinue = remember(nav) { { nav.navigate("main") { popUpTo(0) { inclusive = true } }; Unit } }
        val onSkip = remember(nav) { { nav.navigate("main") { popUpTo(0) { inclusive = true } }; Unit } }
        PermissionsScreen(onContinue, onSkip)
    }
}

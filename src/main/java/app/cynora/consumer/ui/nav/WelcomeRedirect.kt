/*
 * Navigates to "welcome" with popUpTo(0), which is not inclusive, from a suspend function.
 */
package app.cynora.consumer.ui.nav

import androidx.navigation.NavHostController

class WelcomeRedirect(
    private val nav: NavHostController,
) {
    /**
     * Sends the user to "welcome", popping the back stack.
     */
    suspend fun redirect() {
        nav.navigate("welcome") {
            popUpTo(0)
        }
    }
}

/*
 * Checks that a launch with no session shows Welcome. Its two buttons must open the sign-up and
 * sign-in screens, with back returning in between.
 */
package app.cynora.consumer

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeTest : AppHarness() {
    @Test
    fun loggedOutStartShowsWelcomeAndItsTwoButtonsLeadOn() {
        val app = launch()
        app.waitFor("Get started")
        assertTrue(app.texts().contains("I already have an account"))
        app.tap("Get started")
        app.waitFor("Create your account")
        app.back()
        app.tap("I already have an account")
        app.waitFor("Welcome back")
    }
}

/*
 * Covers getting into the app. It tests sign-up and sign-in through the UI against the shared
 * server, a seeded launch, and a launch whose tokens the server rejects. It also tests the plain
 * verify-route and session-store helpers. UI steps are followed by reads of the session store and
 * of the server's user maps.
 */
package app.cynora.consumer

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.nav.decodePhone
import app.cynora.consumer.ui.nav.verifyRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : AppHarness() {
    private fun codeField(app: app.cynora.stub.ScreenDriver) = app.texts().first { it.startsWith("[field] ") }.removePrefix("[field] ")

    @Test
    fun signUpVerifyLanguagesAndPermissionsEndOnChats() {
        val app = launch()
        app.tap("Get started")
        app.type("Full name", "Ada Okonkwo")
        app.type("Phone", "+2348011110000")
        app.type("Email", "ada@example.com")
        app.tap("Continue")
        app.waitFor("Enter the code")
        // The server draws six random digits and returns them as dev_otp. The field already holds
        // them before anything is typed.
        assertTrue(codeField(app).matches(Regex("\\d{6}")))
        app.tap("Verify & continue")
        app.waitFor("Set your languages")
        val session = runBlocking { store.session.first() }
        assertEquals("+2348011110000", session.phone)
        // me is the server's live user map, so it reflects the language update that happens after
        // this read.
        val me = server.users.getValue(session.userId!!)
        app.tap("Français")
        app.tap("Spanish", 2)
        app.tap("Continue")
        app.waitFor("Allow a few things")
        // primary_lang follows speak_lang, because the server copies speak_lang into it when the
        // request names no primary_lang.
        assertEquals(listOf("fr", "es", "fr"), listOf(me["speak_lang"], me["read_lang"], me["primary_lang"]))
        app.tap("Not now")
        app.waitFor("Messages arrive in Spanish")
        assertTrue(app.texts().contains("Start a chat"))
    }

    @Test
    fun signInPrefillsTheCodeAndShowsTheServersErrors() {
        val user = newUser("Bola Ade")
        val app = launch()
        app.tap("I already have an account")
        app.type("Phone", "+19990000000")
        app.tap("Send code")
        app.waitFor("no account for this phone")
        app.type("Phone", user.phone)
        app.tap("Send code")
        app.waitFor("Enter the code")
        val code = codeField(app)
        // Five digits keep Verify disabled, and six enable it.
        app.type("Verification code", "12345")
        rule.onNodeWithText("Verify & continue").assertIsNotEnabled()
        // Picks a six-digit code that cannot equal the real one. The server answers 401 wrong code
        // but keeps the issued code, so the retry below succeeds.
        app.type("Verification code", if (code == "000000") "111111" else "000000")
        rule.onNodeWithText("Verify & continue").assertIsEnabled()
        app.tap("Verify & continue")
        app.waitFor("wrong code")
        app.type("Verification code", code)
        app.tap("Verify & continue")
        app.waitFor("Set your languages")
    }

    @Test
    fun seededLaunchOpensTheChatsTab() {
        val app = launch(newUser("Chi Obi"))
        app.waitFor("Start a chat")
        assertTrue(app.texts().containsAll(listOf("Chats", "Calls", "Contacts", "Settings")))
    }

    @Test
    fun aTokenTheServerRejectsLogsOutToWelcome() {
        // The server knows neither token, so every authenticated call fails with 401. The app must
        // end on Welcome with the store logged out.
        val app = launch(TestUser("u0", "+10", "revoked", "revoked"))
        app.waitFor("Get started")
        assertFalse(runBlocking { store.session.first() }.isLoggedIn)
    }

    @Test
    fun routeAndSessionRules() = runBlocking {
        val route = verifyRoute("+4412", " ")
        // The + becomes PLUS in the route, and a blank code becomes empty.
        assertEquals("verify/PLUS4412?otp=", route)
        assertEquals("+4412", decodePhone(route.removePrefix("verify/").substringBefore("?")))
        assertEquals("verify/PLUS4412?otp=1234", verifyRoute("+4412", "1234"))
        assertFalse(Session(accessToken = "  ").isLoggedIn)
        store.clear()
        store.saveTokens("a1", "r1", "+4412", "u1")
        // A null phone and an omitted user id keep the earlier values, so after these two saves
        // the session holds a2, r2, +4412 and u1.
        store.saveTokens("a2", "r2", null)
        assertEquals(Session("a2", "r2", "+4412", "u1"), store.session.first())
    }
}

/*
 * Test support: one stand-in server for the whole run, an emptied session store, and MainActivity
 * launched with optional debug seed extras, driven through ScreenDriver.
 */
@file:OptIn(ExperimentalTestApi::class)

package app.cynora.consumer

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.session.SessionStore
import app.cynora.stub.CynoraStubServer
import app.cynora.stub.ScreenDriver
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher

object Backend {
    val server: CynoraStubServer by lazy {
        CynoraStubServer.start().also { System.setProperty("cynora.api.url", it.baseUrl) }
    }
}

/** A signed-up user on the stand-in server, with its tokens. */
data class TestUser(val id: String, val phone: String, val access: String, val refresh: String)

abstract class AppHarness {
    @get:org.junit.Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    val server get() = Backend.server
    val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()
    val store get() = SessionStore(context)
    val repo get() = CynoraRepository(store)

    /** Signs a user up on the server through the repository and leaves the store empty. */
    fun newUser(name: String, username: String? = null, read: String = "en"): TestUser = runBlocking {
        Backend.server
        val phone = "+234" + (8000000000L + (Math.random() * 999999999).toLong())
        val otp = repo.signup(phone, "${name.lowercase().replace(" ", ".")}@example.com", name).devOtp!!
        val tokens = repo.verify(phone, otp)
        repo.updateProfile(tokens.accessToken, username = username, speakLang = "en", readLang = read)
        val id = repo.me(tokens.accessToken).id
        store.clear()
        TestUser(id, phone, tokens.accessToken, tokens.refreshToken)
    }

    /** Empties the session store, then starts MainActivity, signed in as [user] when given. */
    fun launch(user: TestUser? = null): ScreenDriver {
        Backend.server
        runBlocking { store.clear() }
        val intent = Intent(context, MainActivity::class.java)
        if (user != null) {
            intent.putExtra("seed_access", user.access).putExtra("seed_refresh", user.refresh)
                .putExtra("seed_phone", user.phone).putExtra("seed_user", user.id)
        }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        return ScreenDriver(rule) { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
    }
}

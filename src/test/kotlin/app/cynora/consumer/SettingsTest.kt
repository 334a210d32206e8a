/*
 * Covers the Calls and Settings tabs as a seeded user: the fixed text pages, logout, translation
 * settings, language packs, read language and account editing. Several checks read the server's
 * maps right after a tap, since the server updates those same map objects in place.
 */
package app.cynora.consumer

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppHarness() {
    @Test
    fun callsTabShowsItsScreenAndTheBottomNavigation() {
        val app = launch(newUser("Cal Tab"))
        app.tap("Calls")
        app.waitFor("No calls yet. Voice and video calls with live captions arrive with the realtime client.")
        app.tap("Chats")
        app.waitFor("Start a chat")
    }

    @Test
    fun settingsShowsTheProfileOpensTheFixedPagesAndLogsOut() {
        val user = newUser("Sam Settings")
        val app = launch(user)
        app.tap("Settings")
        app.waitFor("Sam Settings")
        assertTrue(app.texts().contains(user.phone))
        listOf(
            "Notifications" to "Message, call, and cultural-note alerts will land here. Push wiring ships with the realtime client.",
            "Privacy" to "Last seen, read receipts, and blocked contacts. Report a message from Message details in a chat.",
            "Linked devices" to "This phone is your active session. Desktop linking arrives with the workspace client.",
        ).forEach { (row, body) ->
            app.tap(row)
            // Each fixed row opens a page with a set body, and back must return to the Settings
            // list.
            app.waitFor(body)
            app.back()
            app.waitFor("Log out")
        }
        app.tap("Log out")
        app.waitFor("Get started")
        assertFalse(runBlocking { store.session.first() }.isLoggedIn)
    }

    @Test
    fun translationSettingsSaveEachToggleAlonePacksAndTheLanguage() {
        val user = newUser("Tara Lang")
        // On first access the server creates the defaults: auto on, original on, offline off. It
        // then applies this change, so the screen starts from false, true, false.
        runBlocking { repo.updateTranslationSettings(user.access, autoTranslate = false) }
        val app = launch(user)
        app.tap("Settings")
        app.tap("Translation")
        app.waitFor("Translate offline")
        app.tap("Translate offline")
        // saved is the server's live settings map, so the later assertions see later toggles
        // without fetching again.
        val saved = server.settings.getValue(user.id)
        // Only offline changed, so each toggle must save alone rather than resend the other
        // values.
        assertEquals(listOf(false, true, true), listOf("auto_translate", "show_original", "offline_enabled").map { saved[it] })
        app.tap("Show original text")
        assertEquals(listOf(false, false, true), listOf("auto_translate", "show_original", "offline_enabled").map { saved[it] })
        app.tap("Get")
        app.waitFor("Downloaded")
        // The server records a pack only when both lang and version match its list, so the app
        // sent fr with version 1.2.0.
        assertEquals(setOf("fr"), server.downloadedPacks[user.id])
        app.tap("German")
        assertEquals("de", server.users.getValue(user.id)["read_lang"])
        val texts = app.texts()
        // The check mark is the text that directly follows the selected language.
        assertEquals("✓", texts[texts.indexOf("German") + 1])
    }

    @Test
    fun accountSavesTheProfileThatOtherScreensShowAndShowsAFailedSave() {
        val user = newUser("Ada Before")
        val app = launch(user)
        app.tap("Settings")
        app.tap("Account")
        app.waitFor("Display name")
        app.type("Display name", "Ada After")
        app.type("Username", "ada_after")
        app.tap("Formal")
        app.tap("Save")
        app.waitFor("Saved")
        assertEquals("formal", server.users.getValue(user.id)["default_tone"])
        app.back()
        app.waitFor("Ada After")
        assertTrue(app.texts().any { it.startsWith("ada_after") })

        app.tap("Account")
        // Removing the token on the server makes the next save fail with 401 unknown token, and
        // the Account screen must show that message.
        server.accessTokens.remove(user.access)
        app.type("Display name", "Ada Again")
        app.tap("Save")
        app.waitFor("unknown token")
    }
}

/*
 * Drives the chat screens against the shared server. Each test signs users up through the
 * repository, builds a direct chat and its messages on the server, launches MainActivity as Ada
 * and taps through the UI. Checks read both the screen texts and the server's recorded messages
 * and reports. The server translates each message into every other member's read_lang and prefixes
 * the body with that code, which is why the expected texts look like "[en] Bonjour Ada".
 */
package app.cynora.consumer

import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatsTest : AppHarness() {
    /** Ada reads English, Bo reads French; they share a direct chat where Bo wrote first. */
    private fun twoUsersWithAChat(vararg fromBo: Pair<String, String> = arrayOf("Bonjour Ada" to "fr")): Triple<TestUser, TestUser, String> {
        val ada = newUser("Ada Eze", read = "en")
        val bo = newUser("Bo Lafleur", read = "fr")
        val chatId = runBlocking {
            val chat = repo.createDirect(ada.access, bo.id)
            // Each pair is a text and its source language, sent with Bo's token so that Bo is the
            // sender.
            fromBo.forEach { (text, lang) -> repo.sendMessage(bo.access, chat.id, text, lang) }
            chat.id
        }
        return Triple(ada, bo, chatId)
    }

    @Test
    fun chatsListOpensAConversationThatShowsAndSendsMessages() {
        val (ada, _, chatId) = twoUsersWithAChat()
        val app = launch(ada)
        app.tap("Bo Lafleur")
        app.waitFor("Bonjour Ada")
        assertTrue(app.texts().contains("[en] Bonjour Ada"))
        app.type("Message", "Hello Bo")
        app.tap("Send")
        app.waitFor("Hello Bo")
        assertTrue(app.texts().contains("[fr] Hello Bo"))
        val mine = rule.onNodeWithText("Hello Bo").fetchSemanticsNode().boundsInRoot
        val theirs = rule.onNodeWithText("Bonjour Ada").fetchSemanticsNode().boundsInRoot
        // Own messages must sit further right than received ones, on both the left and the right
        // edge.
        assertTrue(mine.right > theirs.right && mine.left > theirs.left)
        val sent = server.messages.last()
        // The last recorded message is the one just sent. Its source_lang is en whether the app
        // sends it or the server falls back to Ada's speak_lang.
        assertEquals(listOf(chatId, ada.id, "en"), listOf(sent["chat_id"], sent["sender_id"], sent["source_lang"]))
    }

    @Test
    fun messageDetailsSendsASuggestedReplyAndReportsGoBackTwoScreens() {
        val (ada, _, _) = twoUsersWithAChat()
        val app = launch(ada)
        app.tap("Bo Lafleur")
        app.tap("Bonjour Ada")
        app.waitFor("Message details")
        assertTrue(app.texts().containsAll(listOf("ORIGINAL, FR", "TRANSLATION", "[en] Bonjour Ada")))
        app.tap("Got it, talk soon.")
        app.waitFor("Got it, talk soon.")
        // Sending a suggested reply also closes the details screen.
        assertFalse(app.texts().contains("Message details"))
        assertEquals("Got it, talk soon.", server.messages.last()["source_text"])

        app.tap("Bonjour Ada")
        app.tap("Report")
        app.waitFor("Report message")
        app.type("Notes", "spam link")
        app.tap("Submit report")
        // Submitting goes back past the details screen to the chat, which is why the test waits
        // for Send.
        app.waitFor("Send")
        assertEquals("spam link", server.reports.last()["notes"])
        app.tap("Bonjour Ada")
        app.tap("Report")
        app.type("Notes", "   ")
        app.tap("Submit report")
        app.waitFor("Send")
        // Whitespace-only notes arrive as null or absent, because the server stores the request's
        // notes value as given.
        assertNull(server.reports.last()["notes"])
    }

    @Test
    fun translationAndCulturalNoteRules() {
        val long = "Guten Tag, ich wollte nur kurz fragen, ob wir das Treffen morgen vielleicht etwas früher ansetzen könnten."
        val (ada, _, _) = twoUsersWithAChat("Hola amigo" to "ES", long to "de", "Salut" to "fr")
        // Rewrites the last message, Salut, so that its only translation is pending. The messages
        // endpoint reads this list on every fetch, so the app sees the change.
        server.messages.last()["translations"] = listOf(mapOf("target_lang" to "en", "body" to "[en] Salut", "status" to "pending"))
        val app = launch(ada)
        app.tap("Bo Lafleur")
        app.waitFor("Salut")
        assertFalse(app.texts().contains("[en] Salut"))
        app.tap("Hola amigo")
        app.waitFor("Message details")
        // The Spanish note still appears, although the message was sent with the upper-case code
        // ES.
        assertTrue(app.texts().any { it.startsWith("Spanish tone can read warmer") })
        app.back()
        app.tap("Guten Tag", 1)
        app.waitFor("Message details")
        val note = app.texts().first { it.startsWith("Tone and politeness markers in de") }
        // German has no note of its own, so it gets a generic note that names the raw code and
        // quotes the original. The text is over 80 characters long, so only its first 80 appear,
        // between a curly opening quote and a straight closing one.
        assertTrue(note.endsWith("“${long.take(80)}\""))
    }
}

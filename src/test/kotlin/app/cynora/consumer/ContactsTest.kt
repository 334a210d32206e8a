/*
 * Covers finding people and starting chats: the New chat search, group creation, the Contacts tab
 * filter and the langLabel helper. UI tests sign users up, launch as one of them and tap through
 * the screens. They then read the server's contacts map to see what the app stored.
 * lateReplyStaysCleared checks that a search reply arriving after the query has changed does not
 * bring back old results.
 */
package app.cynora.consumer

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import app.cynora.consumer.ui.contacts.langLabel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsTest : AppHarness() {
    /**
     * Holds the server's replies while [field] gets [typed] and is then cut to one letter, which
     * clears the list; the late reply for [typed] must not bring [name] back.
     */
    private fun lateReplyStaysCleared(app: app.cynora.stub.ScreenDriver, field: String, typed: String, name: String) {
        // The server routes every request inside synchronized on itself. Holding its lock here
        // stalls any search until both terms are typed, so the replies arrive after the field
        // already holds one letter.
        synchronized(server) {
            app.type(field, typed)
            app.type(field, typed.take(1))
        }
        // runCatching turns a failed waitFor into false. The name must not appear within the wait.
        assertFalse(runCatching { app.waitFor(name, 2_000) }.isSuccess)
    }

    @Test
    fun newChatSearchesAddsAContactAndStartsADirectChat() {
        val ada = newUser("Ada Nwosu")
        val kemi = newUser("Kemi Olawale", username = "kemi_o")
        val app = launch(ada)
        app.tap("New chat")
        lateReplyStaysCleared(app, "Search people", "kemi_o", "Kemi Olawale")
        app.type("Search people", "kemi_o")
        app.waitFor("Kemi Olawale")
        app.tap("Add")
        app.waitFor("In contacts")
        // The server keeps each user's contacts in a set, so this checks that exactly Kemi was
        // added.
        assertEquals(setOf(kemi.id), server.contacts[ada.id])
        app.tap("Kemi Olawale")
        app.waitFor("Send")
        assertTrue(app.texts().contains("Kemi Olawale"))
    }

    @Test
    fun newGroupNeedsANameAndAMemberThenOpensTheGroup() {
        val ada = newUser("Ada Group")
        newUser("Femi Group", username = "femi_g")
        val app = launch(ada)
        app.tap("New chat")
        app.tap("New group")
        lateReplyStaysCleared(app, "Add members", "femi_g", "Femi Group")
        app.type("Add members", "femi_g")
        app.tap("Femi Group")
        app.waitFor("1 selected")
        // One member is selected but there is no name yet, so creation stays blocked.
        rule.onNodeWithText("Create group").assertIsNotEnabled()
        app.type("Group name", "Reunion")
        rule.onNodeWithText("Create group").assertIsEnabled()
        // Tapping a selected member deselects it, which disables Create group again.
        app.tap("Femi Group")
        rule.onNodeWithText("Create group").assertIsNotEnabled()
        app.tap("Femi Group")
        app.tap("Create group")
        app.waitFor("Reunion")
        assertTrue(app.texts().contains("Send"))
    }

    @Test
    fun contactsTabFiltersOpensChatsAndLeadsToNewChat() {
        val ada = newUser("Ada Contacts")
        val kemi = newUser("Kemi Adisa", username = "kadisa")
        val tunde = newUser("Tunde Bello")
        runBlocking {
            repo.addContact(ada.access, kemi.id)
            repo.addContact(ada.access, tunde.id)
        }
        val app = launch(ada)
        app.tap("Contacts")
        app.waitFor("Tunde Bello")
        // The search bar's hint is its only label and hides once text is typed: type into the one field.
        fun search(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text).also { app.settle() }
        // KADI matches Kemi only through the username kadisa, so matching covers usernames and
        // ignores case.
        search("KADI")
        assertFalse(app.texts().contains("Tunde Bello"))
        search("bello")
        assertEquals(listOf(false, true), listOf("Kemi Adisa", "Tunde Bello").map { it in app.texts() })
        // A whitespace-only query filters nothing out.
        search("  ")
        assertTrue(app.texts().containsAll(listOf("Kemi Adisa", "Tunde Bello")))
        // With no match the tab offers Find people. Both that button and Add lead to New chat.
        search("nobody")
        app.tap("Find people")
        app.waitFor("New chat")
        app.back()
        app.tap("Add")
        app.waitFor("New chat")
        app.back()
        search("")
        app.tap("Kemi Adisa")
        app.waitFor("Send")
        assertTrue(app.texts().contains("Kemi Adisa"))
    }

    @Test
    fun langLabelMapsCodesWhateverTheirCase() {
        // Codes match regardless of case, and null or empty gives English. Known codes give fixed
        // labels such as Français or 日本語. An unknown code such as de comes back upper-cased.
        assertEquals(
            listOf("Spanish", "English", "English", "Français", "日本語", "DE"),
            listOf("ES", null, "", "fr", "ja", "de").map(::langLabel),
        )
    }
}

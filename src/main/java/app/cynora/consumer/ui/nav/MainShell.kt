/*
 * Shows one of four tab screens at a time and keeps the chosen tab as a saveable string that each
 * screen changes through its onTab callback. The stored name is parsed back into the enum on every
 * composition. Navigation callbacks from the outer route are forwarded only to the screens that
 * use them. The profile supplies just readLang to Chats and the whole object to Settings.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.ui.calls.CallsScreen
import app.cynora.consumer.ui.chats.ChatsScreen
import app.cynora.consumer.ui.contacts.ContactsScreen
import app.cynora.consumer.ui.settings.SettingsHomeScreen

/**
 * The four-tab shell: Chats (default) / Calls / Contacts / Settings.
 *
 * The selected tab is saved by name, so it survives recreation.
 */
@Composable
internal fun MainShell(
    accessToken: String,
    me: MeResponse?,
    repo: CynoraRepository,
    onOpenChat: (String) -> Unit,
    onNewChat: () -> Unit,
    onTranslation: () -> Unit,
    onAccount: () -> Unit,
    onNotifications: () -> Unit,
    onPrivacy: () -> Unit,
    onDevices: () -> Unit,
    onLogout: () -> Unit,
) {
    // The enum name is stored instead of the enum value, so rememberSaveable saves a plain string.
    var tab by rememberSaveable { mutableStateOf(MainTab.Chats.name) }
    // An unknown saved name falls back to the Chats tab.
    val selected = runCatching { MainTab.valueOf(tab) }.getOrDefault(MainTab.Chats)

    when (selected) {
        MainTab.Chats -> ChatsScreen(
            accessToken = accessToken,
            readLang = me?.readLang,
            repo = repo,
            onOpenChat = onOpenChat,
            onNewChat = onNewChat,
            onTab = { tab = it.name },
        )
        // Calls receives only the tab switcher, with no token or repository.
        MainTab.Calls -> CallsScreen(onTab = { tab = it.name })
        MainTab.Contacts -> ContactsScreen(
            accessToken = accessToken,
            repo = repo,
            onTab = { tab = it.name },
            onAdd = {
                onNewChat()
            },
            onOpenChat = { chatId -> onOpenChat(chatId) },
        )
        MainTab.Settings -> SettingsHomeScreen(
            me = me,
            repo = repo,
            onTab = { tab = it.name },
            onTranslation = onTranslation,
            onAccount = onAccount,
            onNotifications = onNotifications,
            onPrivacy = onPrivacy,
            onDevices = onDevices,
            onLogout = onLogout,
        )
    }
}

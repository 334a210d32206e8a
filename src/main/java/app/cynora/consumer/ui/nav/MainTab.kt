package app.cynora.consumer.ui.nav

/**
 * The four top-level tabs of the signed-in shell.
 */
internal enum class MainTab { Chats, Calls, Contacts, Settings }

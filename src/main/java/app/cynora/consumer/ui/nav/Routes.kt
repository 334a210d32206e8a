/*
 * Holds the navigation route strings. Templates with brace placeholders, such as Conversation, are
 * filled by the matching builder functions below.
 */
package app.cynora.consumer.ui.nav

object Routes {
  const val Welcome = "welcome"
  const val SignIn = "sign_in"
  const val SignUp = "sign_up"

  /** The signed-in four-tab shell (Chats / Calls / Contacts / Settings). */
  const val Main = "main"
  const val Conversation = "conversation/{chatId}"
  const val NewChat = "new_chat"
  const val Permissions = "permissions"

  const val Account = "account"
  const val Languages = "languages"
  const val Translation = "translation"
  const val Notifications = "notifications"
  const val Privacy = "privacy"
  const val Devices = "devices"
  const val Report = "report/{messageId}"
  const val Insight = "insight/{chatId}/{messageId}"

  const val NewGroup = "new_group"

  /** Same route as [Main]: the Chats tab lives in the main shell. */
  const val Chats = "main"

  /**
   * Fills the chatId placeholder of Conversation, so "abc" gives "conversation/abc". The id is
   * inserted as given, with no encoding.
   */
  fun conversation(chatId: String) = "conversation/$chatId"
  fun report(messageId: String) = "report/$messageId"
  /**
   * The arguments follow the template order: chatId first, then messageId.
   */
  fun insight(chatId: String, messageId: String) = "insight/$chatId/$messageId"
}

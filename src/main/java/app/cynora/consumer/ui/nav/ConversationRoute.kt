/*
 * Renders a conversation. It reads chatId from the back stack entry's arguments, the user id from
 * the session or the loaded profile, and the speaking language from the profile, then shows
 * ConversationScreen with a back callback and one that opens a message's insight route. Because
 * meState is Compose state, reading its value here makes this destination recompose when the
 * profile is loaded or replaced. The insight callback captures chatId, so its remembered slot is
 * keyed on both the controller and the chat id.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.chats.ConversationScreen

// ── Conversation (chatId arg)
internal class ConversationRoute(
    private val session: Session,
    private val repository: CynoraRepository,
    private val nav: NavHostController,
    private val meState: MutableState<MeResponse?>,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C256@9653L22,257@9705L100,250@9413L407:AppNav.kt#c78lo")
        if (isTraceInProgress()) {
            traceEventStart(
                -431130617,
                changed,
                -1,
                "app.cynora.consumer.ui.nav.AppNav.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:248)",
            )
        }

        // With no token nothing renders. The trace span is ended before the early return, which
        // happens before any remembered group is opened.
        val token = session.accessToken
        if (token == null) {
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // A missing arguments bundle or key yields "" rather than null, so the screen always
        // receives a String.
        val chatId = entry.arguments?.getString("chatId").orEmpty()
        // The session's id wins and the profile's id is only a fallback. If both are null, the
        // screen gets null.
        val userId = session.userId ?: meState.value?.id
        // This stays null until a profile carrying a language has been loaded.
        val lang = meState.value?.speakLang

        // remembered per NavHostController instance
        composer.startReplaceGroup(5004770)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        val backChanged = composer.changedInstance(nav)
        var backValue = composer.rememberedValue()
        if (backChanged || backValue === Composer.Empty) {
            val created: () -> Unit = { nav.popBackStack() }
            composer.updateRememberedValue(created)
            backValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = backValue as () -> Unit
        composer.endReplaceGroup()

        // remembered per NavHostController instance and chat id
        composer.startReplaceGroup(-1633490746)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        // Uses or rather than || so that changed(chatId) runs on every pass, since it stores the
        // current id in the slot. For example, moving from chat "a" to "b" with the same
        // controller makes it return true, and the lambda is rebuilt to capture "b".
        val insightChanged = composer.changedInstance(nav) or composer.changed(chatId)
        var insightValue = composer.rememberedValue()
        if (insightChanged || insightValue === Composer.Empty) {
            val created: (String) -> Unit = { messageId ->
                nav.navigate(Routes.insight(chatId, messageId))
            }
            composer.updateRememberedValue(created)
            insightValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenInsight = insightValue as (String) -> Unit
        composer.endReplaceGroup()

        // The trailing 0 forwards no change flags, so ConversationScreen compares every argument,
        // including the nullable userId and lang.
        (::ConversationScreen as (String, String, String?, String?, CynoraRepository, () -> Unit, (String) -> Unit, Composer, Int) -> Unit)(
            chatId,
            token,
            userId,
            lang,
            repository,
            onBack,
            onOpenInsight,
            composer,
            0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

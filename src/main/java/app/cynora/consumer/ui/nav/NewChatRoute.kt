/*
 * Renders the new-chat destination. When the session holds an access token, it passes that token,
 * the repository and three navigation callbacks to NewChatScreen; without a token it draws
 * nothing. Each callback sits in its own remembered slot and is rebuilt only when the
 * NavHostController instance changes, so recompositions hand the screen the same lambda objects.
 * Back pops the stack, opening a chat goes to that chat's conversation route, and the group action
 * goes to "new_group".
 */
package app.cynora.consumer.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.ui.chats.NewChatScreen

// ── NewChat
internal class NewChatRoute(
    private val session: Session,
    private val repository: CynoraRepository,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Tooling source info and the optional trace span bracket the whole body, so every exit
        // path must end a span it has started.
        sourceInformation(composer, "C222@8336L22,223@8387L160,228@8578L33,219@8230L396:AppNav.kt#c78lo")
        if (isTraceInProgress()) {
            traceEventStart(
                -1877711483,
                changed,
                -1,
                "app.cynora.consumer.ui.nav.AppNav.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:218)",
            )
        }

        // The token is re-read on every invocation. With no token the destination renders empty
        // and returns before any remembered slot is touched, closing the trace span first so start
        // and end stay paired.
        val token = session.accessToken
        if (token == null) {
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }

        // remembered per NavHostController instance
        composer.startReplaceGroup(5004770)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        val backChanged = composer.changedInstance(nav)
        var backValue = composer.rememberedValue()
        // The slot is Empty the first time this group runs, and changedInstance is true when a
        // different controller arrives, so the popBackStack lambda is created only in those two
        // cases.
        if (backChanged || backValue === Composer.Empty) {
            val created: () -> Unit = { nav.popBackStack() }
            composer.updateRememberedValue(created)
            backValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = backValue as () -> Unit
        composer.endReplaceGroup()

        // Remembered slots are matched by position, so these three groups must keep this order on
        // every pass that gets past the token check.
        composer.startReplaceGroup(5004770)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        val openChanged = composer.changedInstance(nav)
        var openValue = composer.rememberedValue()
        if (openChanged || openValue === Composer.Empty) {
            val created: (String) -> Unit = { chatId ->
                nav.navigate(Routes.conversation(chatId)) {
                    popUpTo("main")
                }
            }
            composer.updateRememberedValue(created)
            openValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onOpen = openValue as (String) -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(5004770)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        val groupChanged = composer.changedInstance(nav)
        var groupValue = composer.rememberedValue()
        if (groupChanged || groupValue === Composer.Empty) {
            val created: () -> Unit = { nav.navigate("new_group") }
            composer.updateRememberedValue(created)
            groupValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onNewGroup = groupValue as () -> Unit
        composer.endReplaceGroup()

        // The trailing 0 forwards no change flags, so the screen compares each argument itself.
        (::NewChatScreen as (String, CynoraRepository, () -> Unit, (String) -> Unit, () -> Unit, Composer, Int) -> Unit)(
            token,
            repository,
            onBack,
            onOpen,
            onNewGroup,
            composer,
            0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Renders the new-group destination. With an access token in the session, it shows NewGroupScreen
 * with the token, the repository, a back callback that pops the stack and an open callback that
 * jumps to a conversation; without a token it draws nothing. Both callbacks live in remembered
 * slots keyed only on the NavHostController instance, so they keep their identity across
 * recompositions and are rebuilt only for a new controller.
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
import app.cynora.consumer.ui.contacts.NewGroupScreen

internal class NewGroupRoute(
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
        sourceInformation(composer, "C236@8859L22,237@8911L160,233@8752L334:AppNav.kt#c78lo")
        if (isTraceInProgress()) {
            traceEventStart(
                -1154421050,
                changed,
                -1,
                "app.cynora.consumer.ui.nav.AppNav.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:232)",
            )
        }

        // A missing token means nothing is shown. The trace span is closed before returning, and
        // the early return comes before any remembered group opens.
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
        // The lambda is rebuilt only on the first pass or when a different controller is supplied;
        // otherwise the stored one is reused.
        if (backChanged || backValue === Composer.Empty) {
            val created: () -> Unit = { nav.popBackStack() }
            composer.updateRememberedValue(created)
            backValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = backValue as () -> Unit
        composer.endReplaceGroup()

        // This slot follows the back slot positionally, so the two groups must not be reordered or
        // made conditional.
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

        // The trailing 0 passes no known-unchanged flags, leaving the screen to compare its own
        // arguments.
        (::NewGroupScreen as (String, CynoraRepository, () -> Unit, (String) -> Unit, Composer, Int) -> Unit)(
            token,
            repository,
            onBack,
            onOpen,
            composer,
            0,
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Renders the insight view for one message. Given an access token, it reads chatId and messageId
 * from the back stack entry, takes the speaking language from the profile state, and shows
 * MessageInsightScreen with a back callback and a report callback. Reading meState.value
 * subscribes this destination to the profile, so it recomposes when the profile changes. The
 * report callback captures messageId, so its remembered slot is keyed on the controller and that
 * id; without a token nothing is drawn.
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
import app.cynora.consumer.ui.chats.MessageInsightScreen

// ── MessageInsight (chatId + messageId args)
internal class MessageInsightRoute(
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
        sourceInformation(composer, "C278@10551L22,279@10602L42,272@10323L336:AppNav.kt#c78lo")
        if (isTraceInProgress()) {
            traceEventStart(
                292159816,
                changed,
                -1,
                "app.cynora.consumer.ui.nav.AppNav.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:269)",
            )
        }

        // When there is no token the trace span is closed and the method returns before any
        // remembered group, so slot positions are never half-filled.
        val token = session.accessToken
        if (token == null) {
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Each missing argument becomes "", so both ids are non-null Strings even when the route
        // lacked them.
        val chatId = entry.arguments?.getString("chatId").orEmpty()
        val messageId = entry.arguments?.getString("messageId").orEmpty()
        // This is null until a profile with a language is loaded.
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

        // remembered per NavHostController instance and message id
        composer.startReplaceGroup(-1633490746)
        sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
        // Keyed on messageId but not chatId, because only messageId is captured by the report
        // lambda. or is used so that changed(messageId) always runs and records the id; for
        // example, going from message "m1" to "m2" rebuilds the lambda to report "m2".
        val reportChanged = composer.changedInstance(nav) or composer.changed(messageId)
        var reportValue = composer.rememberedValue()
        if (reportChanged || reportValue === Composer.Empty) {
            val created: () -> Unit = { nav.navigate(Routes.report(messageId)) }
            composer.updateRememberedValue(created)
            reportValue = created
        }
        @Suppress("UNCHECKED_CAST")
        val onReport = reportValue as () -> Unit
        composer.endReplaceGroup()

        // The trailing 0 forwards no change flags, so the screen compares each argument itself.
        (::MessageInsightScreen as (String, String, String, String?, CynoraRepository, () -> Unit, () -> Unit, Composer, Int) -> Unit)(
            chatId,
            messageId,
            token,
            lang,
            repository,
            onBack,
            onReport,
            composer,
            0,
        )

        // This matches the traceEventStart above on the normal path; the early return has its own
        // matching end.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

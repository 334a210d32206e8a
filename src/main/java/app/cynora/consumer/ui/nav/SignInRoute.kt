/*
 * Renders the sign-in destination. Unlike token-guarded routes, it runs without any session check
 * and hands the repository, a back callback and a next callback to SignInScreen. The next callback
 * takes a phone and an optional hint and navigates to the route that verifyRoute builds from them.
 * Both callbacks are remembered and rebuilt only when the NavHostController instance changes.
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
import app.cynora.consumer.ui.auth.SignInScreen

internal class SignInRoute(private val repository: CynoraRepository, private val nav: NavHostController) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
   override fun invoke(
      scope: AnimatedContentScope,
      it: NavBackStackEntry,
      composer: Composer,
      changed: Int,
   ) {
      sourceInformation(composer, "C93@3406L22,94@3458L99,91@3338L234:AppNav.kt#c78lo")
      if (isTraceInProgress()) {
         traceEventStart(
            1708335631,
            changed,
            -1,
            "app.cynora.consumer.ui.nav.AppNav.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:91)",
         )
      }

      // remembered per NavHostController instance
      composer.startReplaceGroup(5004770)
      sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
      // True only when a different controller instance arrives. Together with the Empty check on
      // the first pass, this limits rebuilding the lambda to those cases.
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

      // Remembered slots are positional, so this group must always follow the back group.
      composer.startReplaceGroup(5004770)
      sourceInformation(composer, "CC(remember):AppNav.kt#9igjgp")
      val nextChanged = composer.changedInstance(nav)
      var nextValue = composer.rememberedValue()
      if (nextChanged || nextValue === Composer.Empty) {
         // The hint may be null and is passed to verifyRoute unchanged, while the phone is always
         // a String.
         val created: (String, String?) -> Unit = { phone, hint ->
            nav.navigate(verifyRoute(phone, hint))
         }
         composer.updateRememberedValue(created)
         nextValue = created
      }
      @Suppress("UNCHECKED_CAST")
      val onNext = nextValue as (String, String?) -> Unit
      composer.endReplaceGroup()

      // The trailing 0 passes no change flags, so SignInScreen checks each argument itself.
      (::SignInScreen as (CynoraRepository, () -> Unit, (String, String?) -> Unit, Composer, Int) -> Unit)(
         repository,
         onBack,
         onNext,
         composer,
         0,
      )

      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }
}

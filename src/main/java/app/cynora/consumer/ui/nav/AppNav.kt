/*
 * Builds the app's navigation graph around the stored session. It waits for the first session
 * value before drawing any route, then keeps mirroring session updates into Compose state. While
 * the session holds a non-blank access token, it loads the current user into shared state that
 * several screens receive, and a 401 from that call logs out. The start route depends on whether
 * the session is logged in, and helpers at the end build and read the verify route, carrying the
 * phone number and optional OTP hint through URL encoding.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import app.cynora.consumer.data.CynoraApiException
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.session.Session
import app.cynora.consumer.data.session.SessionStore
import app.cynora.consumer.ui.components.CenterLoading

import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@Composable
fun AppNav(
    sessionStore: SessionStore,
    repo: CynoraRepository
) {
    val nav = rememberNavController()

    // Null means no session value has arrived yet, and it keeps the loading indicator below on
    // screen.
    val session = remember { mutableStateOf<Session?>(null) }
    val me = remember { mutableStateOf<MeResponse?>(null) }

    // Bootstrap: first emission, then keep collecting in background.
    LaunchedEffect(sessionStore) {
        // first() sets the value as soon as the store emits, and collect then keeps it in sync,
        // suspending until this effect leaves composition.
        session.value = sessionStore.session.first()
        // Collect continuously for the lifetime of this effect
        sessionStore.session.collect { session.value = it }
    }

    val s = session.value
    if (s == null) {
        CenterLoading()
        // Returning early means the NavHost is never built while the session is unknown.
        return
    }

    // If currently logged in, fetch the current user (and on 401 treat as logged out).
    LaunchedEffect(s.accessToken) {
        val token = s.accessToken
        if (token.isNullOrBlank()) {
            me.value = null
            return@LaunchedEffect
        }

        // The network call runs on the IO dispatcher and yields a Result rather than throwing.
        val result = withContext(Dispatchers.IO) { FetchMe(repo, token)(this) }
        result.onSuccess { me.value = it }
        // Only a 401 clears the user and logs out, and any other failure leaves the previous user
        // value in place.
        result.onFailure { err ->
            if (err is CynoraApiException && err.code == 401) {
                repo.logout()
                me.value = null
            }
        }
    }

    // A logged-in session opens on main, and any other session opens on welcome.
    val start = remember { if (s.isLoggedIn) "main" else "welcome" }

    NavHost(navController = nav, startDestination = start) {
        composable("welcome") { WelcomeRoute(nav)(this, it) }

        composable("sign_in") { SignInRoute(repo, nav)(this, it, currentComposer, 0) }

        composable("sign_up") { SignUpComposable(repo, nav).Content(this, it) }

        // Because otp defaults to an empty string, a route with an empty or missing otp value
        // still matches.
        composable(
            route = "verify/{phone}?otp={otp}",
            arguments = listOf(
                navArgument("phone") { type = NavType.StringType },
                navArgument("otp") {
                    type = NavType.StringType
                    defaultValue = ""
                    nullable = true
                }
            )
        ) { VerifyComposable(repo, nav).Content(this, it) }

        composable("languages") { LanguagesComposable(s, nav, repo, me).Content(this, it) }

        composable("permissions") { PermissionsComposable(nav).Content(this, it) }

        composable("main", content = mainRoute(s, nav, repo, me))

        composable("translation") { TranslationSettingsRoute(s, repo, nav, me)(this, it) }

        composable("account") { AccountRoute(s, repo, nav, me)(this, it) }

        composable("notifications") { NotificationsRoute(nav)(this, it) }

        composable("privacy") { PrivacyRoute(nav)(this, it) }

        composable("devices") { LinkedDevicesRoute(nav)(this, it) }

        composable("new_chat") { NewChatRoute(s, repo, nav)(this, it, currentComposer, 0) }

        composable("new_group") { NewGroupRoute(s, repo, nav)(this, it, currentComposer, 0) }

        composable(
            route = "conversation/{chatId}",
            arguments = listOf(navArgument("chatId") { type = NavType.StringType })
        ) { ConversationRoute(s, repo, nav, me)(this, it, currentComposer, 0) }

        composable(
            route = "insight/{chatId}/{messageId}",
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType },
                navArgument("messageId") { type = NavType.StringType }
            )
        ) {
            MessageInsightRoute(s, repo, nav, me)(this, it, currentComposer, 0)
        }

        composable(
            route = "report/{messageId}",
            arguments = listOf(navArgument("messageId") { type = NavType.StringType })
        ) {
            ReportMessageComposable(s, repo, nav).Content(this, it)
        }
    }
}

/* --- helpers --- */

private fun encodePhone(phone: String): String =
    URLEncoder.encode(phone.replace("+", "PLUS"), Charsets.UTF_8)

/**
 * Reverses encodePhone by URL-decoding and then turning PLUS back into +, so PLUS4412 becomes
 * +4412.
 */
internal fun decodePhone(raw: String): String {
    val decoded = URLDecoder.decode(raw, Charsets.UTF_8)
    return decoded.replace("PLUS", "+")
}

/**
 * A blank hint is dropped, so ("+4412", " ") gives verify/PLUS4412?otp= and ("+4412", "1234")
 * gives verify/PLUS4412?otp=1234.
 */
internal fun verifyRoute(phone: String, otpHint: String?): String {
    // takeIf turns a blank hint into null, and the elvis operator then makes it an empty string.
    val hint = otpHint?.takeIf { it.isNotBlank() }?.let { URLEncoder.encode(it, Charsets.UTF_8) } ?: ""
    // The phone goes through encodePhone so that its + survives as PLUS, since in URL form
    // decoding a bare + reads as a space.
    return "verify/${encodePhone(phone)}?otp=$hint"
}

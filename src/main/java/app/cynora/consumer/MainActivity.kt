/*
 * Shows a splash screen until a repository over the session store has been built on an IO thread,
 * then hands both to the app's navigation. A coroutine in the composition owns startup: it builds
 * the repository, writes any debug seed tokens, publishes the repository into Compose state and
 * finally releases the splash. Until that state is set, a centered loading indicator is drawn
 * instead of navigation.
 */
package app.cynora.consumer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.session.SessionStore
import app.cynora.consumer.ui.components.CenterLoading
import app.cynora.consumer.ui.nav.AppNav
import app.cynora.consumer.ui.theme.CynoraTheme
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Atomic because the splash screen polls this flag while the startup coroutine clears it;
    // starting true holds the splash until the repository exists.
    val keepSplash = AtomicBoolean(true)
    // Installed before super.onCreate, as the splash screen library requires.
    installSplashScreen().setKeepOnScreenCondition { keepSplash.get() }

    super.onCreate(savedInstanceState)
    enableEdgeToEdge()

    // Debug builds only: tokens, phone and user id can be handed in via launch extras
    // (seed_access, seed_refresh, seed_phone, seed_user) and are saved to the session store at
    // startup so the app starts signed in. In release builds these are always null.
    val seedAccess = if (BuildConfig.DEBUG) intent.getStringExtra("seed_access") else null
    val seedRefresh = if (BuildConfig.DEBUG) intent.getStringExtra("seed_refresh") else null
    val seedPhone = if (BuildConfig.DEBUG) intent.getStringExtra("seed_phone") else null
    val seedUserId = if (BuildConfig.DEBUG) intent.getStringExtra("seed_user") else null

    setContent {
      CynoraTheme {
        Box(
          modifier =
            Modifier
              .fillMaxSize()
              .safeDrawingPadding(),
        ) {
          val store = remember { SessionStore(applicationContext) }
          // Null means startup has not finished; remember keeps the holder across recompositions.
          val repo = remember { mutableStateOf<CynoraRepository?>(null) }
          // Build the repository off the main thread.
          LaunchedEffect(Unit) {
            val built = withContext(Dispatchers.IO) { CynoraRepository(store) }
            // Seeding needs both tokens non-blank; phone and user id may be null and are passed as
            // they are.
            if (!seedAccess.isNullOrBlank() && !seedRefresh.isNullOrBlank()) {
              store.saveTokens(seedAccess, seedRefresh, seedPhone, seedUserId)
            }
            // Set only after any seed tokens are saved, so navigation first composes with them
            // already in the store.
            repo.value = built
            // Release the splash screen once the repository is ready.
            keepSplash.set(false)
          }
          // Reading the state here makes this block recompose from loading to navigation when the
          // effect assigns it.
          val repository = repo.value
          if (repository == null) {
            CenterLoading()
          } else {
            AppNav(store, repository)
          }
        }
      }
    }
  }
}

/*
 * Warms the API client at process start on its own single-thread executor, so the main thread
 * never waits on it.
 */
package app.cynora.consumer

import android.app.Application
import app.cynora.consumer.data.api.ApiClient
import java.util.concurrent.Executors

/**
 * Application entry. Warms the [ApiClient] on a background thread. Fire-and-forget: a warm()
 * failure is swallowed.
 */
class CynoraApp : Application() {
  override fun onCreate() {
    super.onCreate()
    Executors.newSingleThreadExecutor().execute {
      runCatching { ApiClient.warm() }
    }
  }
}

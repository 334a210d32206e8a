/*
 * Wraps the repository's profile call for one access token, turning any thrown exception into a
 * failed Result.
 */
package app.cynora.consumer.ui.nav

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.MeResponse
import kotlinx.coroutines.CoroutineScope

internal class FetchMe(
  private val repo: CynoraRepository,
  private val token: String,
) {
  suspend operator fun invoke(scope: CoroutineScope): Result<MeResponse> = runCatching { repo.me(token) }
}

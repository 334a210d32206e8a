/*
 * Mirrors each session a flow emits, null included, into a Compose state that readers observe.
 */
package app.cynora.consumer.ui.nav

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.session.Session
import kotlinx.coroutines.flow.FlowCollector

private class SessionCollector(
  private val session: MutableState<Session?>,
) : FlowCollector<Session?> {
  override suspend fun emit(value: Session?) {
    session.value = value
  }
}

/*
 * Searches users with the trimmed query and replaces hits with the result while current() still
 * returns that query; on failure hits is left unchanged and the exception message goes into error.
 */
package app.cynora.consumer.ui.contacts

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.SearchUserHit

internal suspend fun newGroupSearch(
    repo: CynoraRepository,
    accessToken: String,
    query: String,
    hits: MutableState<List<SearchUserHit>>,
    error: MutableState<String?>,
    current: () -> String,
) {
    runCatching { repo.search(accessToken, query.trim()) }
        .onSuccess { if (current() == query) hits.value = it }
        .onFailure { error.value = it.message }
}

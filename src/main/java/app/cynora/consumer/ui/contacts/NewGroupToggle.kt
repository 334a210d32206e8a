/*
 * Toggles one user in a group selection and keeps two states in step: selected holds ids and
 * selectedHits holds the full hits. When on is true the user is removed from both by id; otherwise
 * the user is added to both.
 */
package app.cynora.consumer.ui.contacts

import androidx.compose.runtime.MutableState
import app.cynora.consumer.data.api.SearchUserHit

private class NewGroupToggle(
    private val on: Boolean,
    private val hit: SearchUserHit,
    private val selected: MutableState<Set<String>>,
    private val selectedHits: MutableState<List<SearchUserHit>>,
) : () -> Unit {
    override fun invoke() {
        if (on) {
            selected.value = selected.value - hit.id
            selectedHits.value = selectedHits.value.filterNot { it.id == hit.id }
        } else {
            selected.value = selected.value + hit.id
            selectedHits.value = selectedHits.value + hit
        }
    }
}

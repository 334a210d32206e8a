/*
 * Renders one contact row of a lazy list from the SearchUserHit at the given index and gives that
 * row a remembered click handler. A tap launches a coroutine in scope that asks repo to create a
 * direct chat with that user. On success, onOpenChat receives the new chat's id. On failure, the
 * exception message is written into errorState.
 */
package app.cynora.consumer.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.SearchUserHit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ContactItemContent(
    private val items: List<*>,
    private val scope: CoroutineScope,
    private val repo: CynoraRepository,
    private val accessToken: String,
    private val onOpenChat: (String) -> Unit,
    private val errorState: MutableState<String?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        // Record which parameters changed since the last composition.
        var dirty = changed
        // The bits under mask 6 carry what the caller already knows about itemScope, and the
        // composer is asked only when both are clear, recording 4 for changed or 2 for unchanged;
        // 0x30, 32 and 16 do the same for index.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(itemScope)) 4 else 2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // If the flags show nothing changed and the composer permits skipping, the else branch
        // keeps the previous row and jumps past the group.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Every element of items must be a SearchUserHit, or this cast throws.
            val item: SearchUserHit = items[index] as SearchUserHit
            val itemDirty = dirty and 0xe
            composer.startReplaceGroup(-277408855)
            sourceInformation(composer, "C*136@5533L354,136@5517L370:ContactsScreens.kt#v1nmn6")
            composer.startReplaceGroup(-1224400529)
            sourceInformation(composer, "CC(remember):ContactsScreens.kt#9igjgp")
            // Rebuild the click handler only when one of its captured values changed.
            val invalid = composer.changedInstance(scope) or
                composer.changedInstance(repo) or
                composer.changed(accessToken) or
                (((itemDirty and 0x70) xor 0x30) > 32 && composer.changed(item) || (itemDirty and 0x30) == 32) or
                composer.changed(onOpenChat)
            var onChat = composer.rememberedValue()
            // Composer.Empty means no handler has been stored yet, as on first composition.
            if (invalid || onChat === Composer.Empty) {
                onChat = {
                    scope.launch {
                        // A failed repository call goes to onFailure instead of escaping the
                        // launched coroutine.
                        runCatching { repo.createDirect(accessToken, item.id) }
                            .onSuccess { onOpenChat(it.id) }
                            .onFailure { errorState.value = it.message }
                    }
                }
                composer.updateRememberedValue(onChat)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            (::ContactRow as (SearchUserHit, () -> Unit, Composer, Int) -> Unit)(item, onChat as () -> Unit, composer, (itemDirty shr 3) and 0xe)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

}

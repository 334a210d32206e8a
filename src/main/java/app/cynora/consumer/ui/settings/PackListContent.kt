/*
 * Renders offline language packs as settings rows, each showing either a Downloaded label or a Get
 * button. The class is itself a composable function object, so it can be passed wherever a
 * @Composable () -> Unit is expected, and it reads the shared MutableState holders on each
 * recomposition. Tapping Get launches a coroutine in the given scope that calls the repository
 * with the access token and then adds the pack's lang to the downloaded set, which switches that
 * row to Downloaded. If the call fails, the exception's message is written into the error state
 * instead.
 */
package app.cynora.consumer.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.data.api.OfflinePackResponse
import app.cynora.consumer.ui.components.SettingsRow
import app.cynora.consumer.ui.contacts.langLabel
import app.cynora.consumer.ui.theme.CynoraColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PackListContent(
    private val packs: MutableState<List<OfflinePackResponse>>,
    private val downloaded: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val repository: CynoraRepository,
    private val accessToken: String,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Hairline is drawn before every row except the first, so it only appears between rows.
        packs.value.forEachIndexed { index, response ->
            if (index > 0) Hairline()
            // Status is keyed by lang alone, so packs that share a lang show the same state;
            // version is only passed to the repository.
            val has = downloaded.value.contains(response.lang)
            SettingsRow(langLabel(response.lang)) {
                if (has) {
                    Text("Downloaded", color = CynoraColors.star, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    Box(
                        modifier = Modifier.height(44.dp).clip(RoundedCornerShape(22.dp)).border(1.dp, CynoraColors.accent, RoundedCornerShape(22.dp)).clickable {
                            scope.launch {
                                runCatching {
                                    repository.markPackDownloaded(
                                        accessToken,
                                        response.lang,
                                        response.version,
                                    )
                                    // This runs only if markPackDownloaded returned without
                                    // throwing, and adding a lang that is already present leaves
                                    // the set unchanged.
                                    downloaded.value = downloaded.value + response.lang
                                }.onFailure { error.value = it.message }
                            }
                        }.padding(horizontal = 18.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("Get", color = CynoraColors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // An empty list draws no rows above, so this message is the only content shown.
        if (packs.value.isEmpty()) {
            Text(
                text = "No packs available yet.",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

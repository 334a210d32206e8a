/*
 * The Calls tab: no call log is kept yet, so it shows its empty page above the bottom navigation.
 */
package app.cynora.consumer.ui.calls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.cynora.consumer.ui.components.MainBottomNav
import app.cynora.consumer.ui.components.PaperBackground
import app.cynora.consumer.ui.components.ScreenTitle
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.nav.MainTab

@Composable
internal fun CallsScreen(onTab: (MainTab) -> Unit) {
    PaperBackground {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.weight(1f).padding(horizontal = 20.dp)) {
                SpacerH(20)
                ScreenTitle("Calls")
                SpacerH(12)
                Text("No calls yet. Voice and video calls with live captions arrive with the realtime client.",
                    style = MaterialTheme.typography.bodyMedium)
            }
            MainBottomNav(MainTab.Calls, onTab)
        }
    }
}

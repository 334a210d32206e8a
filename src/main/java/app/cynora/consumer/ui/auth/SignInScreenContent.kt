/*
 * Lays out the phone sign-in step inside a parent column: a phone field, an error line, and a
 * send-code button pushed low by a weighted spacer. The caller owns the phone, error and loading
 * states. The button launches a login coroutine and passes the trimmed number and any devOtp to
 * onOtpSent.
 */
package app.cynora.consumer.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.components.AuthBrandRow
import app.cynora.consumer.ui.components.BackIconButton
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.components.CynoraTextField
import app.cynora.consumer.ui.components.TextLink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.SignInScreenContent(
    onBack: () -> Unit,
    scope: CoroutineScope,
    repo: CynoraRepository,
    onOtpSent: (String, String?) -> Unit,
    phone: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    SpacerH(16)
    BackIconButton(onBack = onBack)
    SpacerH(8)
    AuthBrandRow()
    SpacerH(20)
    Text(text = "Welcome back", style = MaterialTheme.typography.headlineLarge)
    SpacerH(8)
    Text(
        text = "Sign in to keep chatting across languages.",
        style = MaterialTheme.typography.bodyMedium,
    )
    SpacerH(28)
    CynoraTextField(
        value = phone.value,
        onValueChange = { phone.value = it },
        label = "Phone",
        placeholder = "+234 801 234 5678",
        keyboardType = KeyboardType.Phone,
    )
    SpacerH(8)
    ErrorText(error.value)
    // Modifier.weight needs a ColumnScope receiver, which is why this function extends
    // ColumnScope. It fills the free space so the button and link sit at the bottom.
    Spacer(Modifier.weight(1f))
    PrimaryPillButton(
        text = "Send code",
        loading = loading.value,
        enabled = phone.value.isNotBlank(),
    ) {
        scope.launch {
            loading.value = true
            error.value = null
            runCatching {
                // Surrounding spaces are stripped, so " +2348012345678 " is sent as
                // "+2348012345678".
                repo.login(phone.value.trim())
            }.onSuccess { r ->
                onOtpSent(phone.value.trim(), r.devOtp)
            }.onFailure { error.value = it.message ?: "Login failed" }
            loading.value = false
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The link reuses onBack rather than having a route of its own.
        TextLink("Create an account", onClick = onBack)
    }
    SpacerH(24)
}

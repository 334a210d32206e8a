/*
 * Renders the phone-code verification step inside a caller's column and submits the code through
 * the repository. All mutable state (otp, error, loading) is owned by the caller and passed in, so
 * this content only reads and writes it. The submit button stays disabled until six characters are
 * entered, then runs the verify call on the supplied coroutine scope and calls onVerified only on
 * success.
 */
package app.cynora.consumer.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.OtpDigitBoxes
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.theme.CynoraColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun VerifyScreenContent(
    phone: String,
    initialOtp: String,
    columnScope: ColumnScope,
    scope: CoroutineScope,
    repo: CynoraRepository,
    onVerified: () -> Unit,
    otp: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    SpacerH(16)
    Text(
        text = "Enter the code",
        style = MaterialTheme.typography.headlineLarge,
    )
    SpacerH(8)
    Text(
        text = "We sent a 6-digit code to ",
        style = MaterialTheme.typography.bodyMedium,
    )
    Text(
        text = phone,
        style =
            MaterialTheme.typography.bodyMedium.copy(
                color = CynoraColors.Ink,
                fontWeight = FontWeight.SemiBold,
            ),
    )
    // The prefilled-code note appears only when a non-blank initialOtp was passed in.
    if (initialOtp.isNotBlank()) {
        SpacerH(8)
        Text(
            text = "Dev OTP prefilled from API.",
            style = MaterialTheme.typography.labelSmall,
            color = CynoraColors.Muted,
        )
    }
    SpacerH(36)
    // Typed digits go straight into the caller's otp state, which also drives the button's enabled
    // check below.
    OtpDigitBoxes(otp = otp.value, onChange = { otp.value = it })
    SpacerH(16)
    ErrorText(error.value)
    // weight needs ColumnScope, so the passed columnScope lets this spacer absorb leftover height
    // and push the button to the bottom.
    Spacer(with(columnScope) { Modifier.weight(1f) })
    PrimaryPillButton(
        text = "Verify & continue",
        loading = loading.value,
        enabled = otp.value.length == 6,
        onClick = {
            scope.launch {
                loading.value = true
                // Clearing the error first keeps a stale message from showing during a retry.
                error.value = null
                runCatching { repo.verify(phone, otp.value) }
                    .onSuccess { onVerified() }
                    .onFailure { error.value = it.message ?: "Invalid code" }
                // Reached after either outcome, so the spinner stops whether verification
                // succeeded or failed.
                loading.value = false
            }
        },
    )
    SpacerH(24)
}

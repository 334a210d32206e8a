/*
 * Renders a sign-up form whose field values, error text and loading flag live in `MutableState`
 * objects owned by the caller, so their values persist in the caller rather than being created
 * here. Its elements are emitted without a wrapping layout, so their arrangement depends on where
 * the caller places the composable. Continue is enabled only when all three fields are non-blank.
 * Pressing it runs the signup call in the caller's coroutine scope, then either hands the phone
 * and the response's `devOtp` to `onOtpSent` or shows the failure message.
 */
package app.cynora.consumer.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import app.cynora.consumer.data.CynoraRepository
import app.cynora.consumer.ui.components.BackIconButton
import app.cynora.consumer.ui.components.ErrorText
import app.cynora.consumer.ui.components.PrimaryPillButton
import app.cynora.consumer.ui.components.SpacerH
import app.cynora.consumer.ui.components.CynoraTextField
import app.cynora.consumer.ui.components.TextLink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SignUpContent(
    onBack: () -> Unit,
    scope: CoroutineScope,
    repository: CynoraRepository,
    onOtpSent: (String, String?) -> Unit,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
) {
    // Delegating to the hoisted states means edits here write straight into the caller's objects.
    var name by nameState
    var phone by phoneState
    var email by emailState
    var error by errorState
    var loading by loadingState

    // Whitespace-only input counts as empty, so a name of "  " keeps the button disabled; email
    // format is not checked here.
    val canContinue =
        phone.isNotBlank() && email.isNotBlank() && name.isNotBlank()

    SpacerH(16)
    BackIconButton(onBack)
    SpacerH(8)
    Text("Create your account", style = MaterialTheme.typography.headlineLarge)
    SpacerH(8)
    Text(
        "A few details so people know who they’re chatting with.",
        style = MaterialTheme.typography.bodyMedium,
    )
    SpacerH(24)

    CynoraTextField(
        value = name,
        onValueChange = { name = it },
        label = "Full name",
        placeholder = "Ada Okonkwo",
    )
    SpacerH(14)
    CynoraTextField(
        value = phone,
        onValueChange = { phone = it },
        label = "Phone",
        placeholder = "+234 801 234 5678",
        keyboardType = KeyboardType.Phone,
    )
    SpacerH(14)
    CynoraTextField(
        value = email,
        onValueChange = { email = it },
        label = "Email",
        placeholder = "you@example.com",
        keyboardType = KeyboardType.Email,
    )
    SpacerH(12)
    ErrorText(error)
    SpacerH(28)

    PrimaryPillButton(
        text = "Continue",
        enabled = canContinue,
        loading = loading,
        onClick = {
            scope.launch {
                // Loading is set and any old error cleared before the suspending call, so the
                // button shows progress during the request.
                loading = true
                error = null
                // Values are trimmed only when sent; the fields keep whatever was typed, including
                // outer spaces.
                runCatching { repository.signup(phone.trim(), email.trim(), name.trim()) }
                    .onSuccess { resp -> onOtpSent(phone.trim(), resp.devOtp) }
                    .onFailure { error = it.message ?: "Signup failed" }
                // This runs after either outcome, so loading is cleared on failure too, and also
                // after `onOtpSent` returns on success.
                loading = false
            }
        },
    )
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The link reuses `onBack`, so it leads wherever the back button does.
        TextLink("Already have an account?", onBack)
    }
    SpacerH(24)
}

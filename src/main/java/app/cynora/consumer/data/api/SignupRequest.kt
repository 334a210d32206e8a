package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** Body for POST /v1/auth/signup. */
data class SignupRequest(
    val phone: String,
    val email: String,
    @Json(name = "display_name") val displayName: String,
)

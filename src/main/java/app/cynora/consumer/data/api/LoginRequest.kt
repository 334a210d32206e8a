package app.cynora.consumer.data.api

/** Body for POST /v1/auth/login. */
data class LoginRequest(
    val phone: String,
)

package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** The token pair returned by POST /v1/auth/verify and /v1/auth/refresh. */
data class AuthTokenResponse(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
)

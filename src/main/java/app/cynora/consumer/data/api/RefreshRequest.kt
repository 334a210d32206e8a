/*
 * Request body that sends a refresh token under the refresh_token key.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

data class RefreshRequest(
    @Json(name = "refresh_token") val refreshToken: String,
)

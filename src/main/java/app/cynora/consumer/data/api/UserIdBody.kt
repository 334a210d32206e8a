package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** Body for POST /v1/contacts and /v1/blocks. */
data class UserIdBody(
    @Json(name = "user_id") val userId: String,
)

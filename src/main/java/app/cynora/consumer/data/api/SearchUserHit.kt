package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** A user hit returned by GET /v1/search — id, display_name, username, primary_lang. */
data class SearchUserHit(
    val id: String,
    @Json(name = "display_name") val displayName: String,
    val username: String? = null,
    @Json(name = "primary_lang") val primaryLang: String,
)

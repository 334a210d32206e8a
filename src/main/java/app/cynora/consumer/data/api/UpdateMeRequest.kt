package app.cynora.consumer.data.api

import com.squareup.moshi.Json

// ── Me ─────────────────────────────────────────────────────────────────────

/** PATCH /v1/me body. */
data class UpdateMeRequest(
    @Json(name = "speak_lang") val speakLanguage: String? = null,
    @Json(name = "read_lang") val readLanguage: String? = null,
    @Json(name = "subtitle_lang") val subtitleLanguage: String? = null,
    @Json(name = "primary_lang") val primaryLang: String? = null,
    @Json(name = "display_name") val displayName: String? = null,
    val username: String? = null,
    @Json(name = "default_tone") val defaultTone: String? = null,
)

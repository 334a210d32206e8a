/*
 * Holds a user profile decoded by Moshi, mapping snake_case JSON keys onto camelCase properties.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/**
 * Only username and default_tone are nullable, and they default to null when absent.
 */
data class MeResponse(
    val id: String,
    val phone: String,
    val email: String,
    val username: String? = null,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "primary_lang") val primaryLang: String,
    @Json(name = "speak_lang") val speakLang: String,
    @Json(name = "read_lang") val readLang: String,
    @Json(name = "default_tone") val defaultTone: String? = null,
)

package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** A translation into a target language, with its status. */
data class TranslationDto(
    @Json(name = "target_lang") val targetLang: String,
    val body: String? = null,
    val status: String,
)

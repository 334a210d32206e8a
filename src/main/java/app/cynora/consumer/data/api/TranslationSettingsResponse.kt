package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** Translation settings returned by GET /v1/translate/settings. */
data class TranslationSettingsResponse(
    @Json(name = "auto_translate") val autoTranslate: Boolean = true,
    @Json(name = "show_original") val showOriginal: Boolean = true,
    @Json(name = "offline_enabled") val offlineEnabled: Boolean = false,
)

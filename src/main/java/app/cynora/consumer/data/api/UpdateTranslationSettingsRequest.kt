/*
 * Carries a partial translation-settings update; each field defaults to null so callers set only
 * what changes.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

data class UpdateTranslationSettingsRequest(
    @Json(name = "auto_translate") val autoTranslate: Boolean? = null,
    @Json(name = "show_original") val showOriginal: Boolean? = null,
    @Json(name = "offline_enabled") val offlineEnabled: Boolean? = null
)

/*
 * Models one chat message decoded by Moshi, with its source text, source language and
 * translations.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/**
 * When omitted, clientId and tone default to null and translations defaults to an empty list.
 */
data class MessageResponse(
    val id: String,
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "sender_id") val senderId: String,
    @Json(name = "client_id") val clientId: String? = null,
    @Json(name = "source_text") val sourceText: String,
    @Json(name = "source_lang") val sourceLang: String,
    val tone: String? = null,
    val kind: String,
    @Json(name = "created_at") val createdAt: String,
    val translations: List<TranslationDto> = emptyList(),
)

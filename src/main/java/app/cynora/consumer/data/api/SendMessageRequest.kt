package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** Body for POST /v1/chats/{id}/messages. */
data class SendMessageRequest(
    val text: String,
    @Json(name = "source_lang") val sourceLang: String? = null,
    val tone: String? = null,
    @Json(name = "client_id") val clientId: String? = null,
)

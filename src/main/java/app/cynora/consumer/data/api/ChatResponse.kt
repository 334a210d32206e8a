package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** A chat as listed by GET /v1/chats; a direct chat's title is the other member's name. */
data class ChatResponse(
    val id: String,
    @Json(name = "chat_type") val chatType: String,
    val title: String? = null,
)

package app.cynora.consumer.data.api

import com.squareup.moshi.Json

/** Body for POST /v1/chats: a direct chat names a peer, a group a title and members. */
data class CreateChatRequest(
    @Json(name = "chat_type") val chatType: String,
    @Json(name = "peer_user_id") val peerUserId: String? = null,
    val title: String? = null,
    @Json(name = "member_ids") val memberIds: List<String>? = null,
)

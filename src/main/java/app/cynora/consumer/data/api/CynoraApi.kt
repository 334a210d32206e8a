package app.cynora.consumer.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the Cynora backend.
 *
 * Authenticated endpoints take the value of the Authorization header.
 */
interface CynoraApi {

    /** POST /v1/auth/signup — create account, send OTP. */
    @POST("/v1/auth/signup")
    suspend fun signup(@Body body: SignupRequest): OtpChallengeResponse

    /**
     * POST /v1/auth/login — request an OTP challenge.
     */
    @POST("/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): OtpChallengeResponse

    /** POST /v1/auth/verify — verify OTP, receive token pair. */
    @POST("/v1/auth/verify")
    suspend fun verify(@Body body: VerifyRequest): AuthTokenResponse

    /** POST /v1/auth/refresh — refresh the token pair. */
    @POST("/v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): AuthTokenResponse

    /** GET /v1/me — get the current user's profile. */
    @GET("/v1/me")
    suspend fun me(@Header("Authorization") authorization: String): MeResponse

    /** PATCH /v1/me — update the current user's profile. */
    @PATCH("/v1/me")
    suspend fun updateMe(
        @Header("Authorization") authorization: String,
        @Body body: UpdateMeRequest,
    ): MeResponse

    /** GET /v1/search?q=… — search users. */
    @GET("/v1/search")
    suspend fun search(
        @Header("Authorization") authorization: String,
        @Query("q") query: String,
    ): List<SearchUserHit>

    /** GET /v1/contacts — list all contacts of the authenticated user. */
    @GET("/v1/contacts")
    suspend fun listContacts(
        @Header("Authorization") authorization: String,
    ): List<SearchUserHit>

    /** POST /v1/contacts — add a contact by user id. */
    @POST("/v1/contacts")
    suspend fun addContact(
        @Header("Authorization") authorization: String,
        @Body body: UserIdBody,
    ): Response<Void>

    /** GET /v1/chats — list all chats for the authenticated user. */
    @GET("/v1/chats")
    suspend fun listChats(
        @Header("Authorization") authorization: String,
    ): List<ChatResponse>

    /** POST /v1/chats — create a chat. */
    @POST("/v1/chats")
    suspend fun createChat(
        @Header("Authorization") authorization: String,
        @Body body: CreateChatRequest,
    ): ChatResponse

    /** GET /v1/chats/{id}/messages?limit=50 — fetch recent messages. */
    @GET("/v1/chats/{id}/messages")
    suspend fun listMessages(
        @Header("Authorization") authorization: String,
        @Path("id") chatId: String,
        @Query("limit") limit: Int = 50,
    ): List<MessageResponse>

    /** POST /v1/chats/{id}/messages — send a message. */
    @POST("/v1/chats/{id}/messages")
    suspend fun sendMessage(
        @Header("Authorization") authorization: String,
        @Path("id") chatId: String,
        @Body body: SendMessageRequest,
    ): MessageResponse

    /** GET /v1/translate/packs — list available offline language packs. */
    @GET("/v1/translate/packs")
    suspend fun offlinePacks(
        @Header("Authorization") authorization: String,
    ): List<OfflinePackResponse>

    /** POST /v1/translate/packs/downloaded — record that a pack is downloaded. */
    @POST("/v1/translate/packs/downloaded")
    suspend fun markPackDownloaded(
        @Header("Authorization") authorization: String,
        @Body body: DownloadPackRequest,
    ): Response<Void>

    /** POST /v1/blocks — block a user. */
    @POST("/v1/blocks")
    suspend fun blockUser(
        @Header("Authorization") authorization: String,
        @Body body: UserIdBody,
    ): Response<Void>

    /** POST /v1/messages/{id}/report — report a message. */
    @POST("/v1/messages/{id}/report")
    suspend fun reportMessage(
        @Header("Authorization") authorization: String,
        @Path("id") messageId: String,
        @Body body: ReportRequest,
    ): Response<Void>

    /** GET /v1/translate/settings — get translation settings for the user. */
    @GET("/v1/translate/settings")
    suspend fun translationSettings(
        @Header("Authorization") authorization: String,
    ): TranslationSettingsResponse

    /** PATCH /v1/translate/settings — update translation settings. */
    @PATCH("/v1/translate/settings")
    suspend fun updateTranslationSettings(
        @Header("Authorization") authorization: String,
        @Body body: UpdateTranslationSettingsRequest,
    ): TranslationSettingsResponse
}

/*
 * Exposes the app's server calls as suspend functions: auth, profile, chats, messages, contacts,
 * translation settings, offline packs and reports. Each call adds a bearer header built from a
 * caller-supplied access token and turns HTTP failures into CynoraApiException. Calls that return
 * a body go through wrap, which catches HttpException. Calls that return Response<Void> go through
 * wrapEmpty, which also checks the status code itself. Both build their messages with parseError,
 * and SessionStore is touched only by verify, which writes tokens and the user id, and by logout,
 * which clears them.
 */
package app.cynora.consumer.data

import app.cynora.consumer.data.api.ApiClient
import app.cynora.consumer.data.api.ApiErrorBody
import app.cynora.consumer.data.api.AuthTokenResponse
import app.cynora.consumer.data.api.ChatResponse
import app.cynora.consumer.data.api.CreateChatRequest
import app.cynora.consumer.data.api.DownloadPackRequest
import app.cynora.consumer.data.api.LoginRequest
import app.cynora.consumer.data.api.MeResponse
import app.cynora.consumer.data.api.MessageResponse
import app.cynora.consumer.data.api.OfflinePackResponse
import app.cynora.consumer.data.api.OtpChallengeResponse
import app.cynora.consumer.data.api.ReportRequest
import app.cynora.consumer.data.api.SearchUserHit
import app.cynora.consumer.data.api.SendMessageRequest
import app.cynora.consumer.data.api.SignupRequest
import app.cynora.consumer.data.api.CynoraApi
import app.cynora.consumer.data.api.TranslationSettingsResponse
import app.cynora.consumer.data.api.UpdateMeRequest
import app.cynora.consumer.data.api.UpdateTranslationSettingsRequest
import app.cynora.consumer.data.api.UserIdBody
import app.cynora.consumer.data.api.VerifyRequest
import app.cynora.consumer.data.session.SessionStore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.UUID

import retrofit2.HttpException
import retrofit2.Response

class CynoraRepository(private val sessionStore: SessionStore) {
    /**
     * A getter, not a stored field, so every call uses whatever instance ApiClient.api holds at
     * that moment.
     */
    private val api: CynoraApi get() = ApiClient.api

    /**
     * Built on the first error that needs parsing and then reused. KotlinJsonAdapterFactory lets
     * Moshi map ApiErrorBody by reflection.
     */
    private val errorAdapter: JsonAdapter<ApiErrorBody> by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(ApiErrorBody::class.java)
    }

    private fun bearer(token: String) = "Bearer $token"

    suspend fun signup(phone: String, email: String, displayName: String): OtpChallengeResponse =
        wrap { api.signup(SignupRequest(phone, email, displayName)) }

    suspend fun login(phone: String): OtpChallengeResponse =
        wrap { api.login(LoginRequest(phone)) }

    /**
     * Tokens and phone are saved first, then the profile is fetched with the fresh access token so
     * the user id can be stored. If me throws, the exception propagates with tokens already saved
     * but no user id.
     */
    suspend fun verify(phone: String, otp: String): AuthTokenResponse {
        val tokens = wrap { api.verify(VerifyRequest(phone, otp)) }
        sessionStore.saveTokens(tokens.accessToken, tokens.refreshToken, phone)
        val me = me(tokens.accessToken)
        sessionStore.saveUserId(me.id)
        return tokens
    }

    suspend fun me(accessToken: String): MeResponse =
        wrap { api.me(bearer(accessToken)) }

    /**
     * The subtitle language always mirrors the read language.
     */
    suspend fun updateLanguages(accessToken: String, speak: String, read: String): MeResponse =
        wrap {
            api.updateMe(
                bearer(accessToken),
                UpdateMeRequest(
                    speakLanguage = speak,
                    readLanguage = read,
                    subtitleLanguage = read,
                )
            )
        }

    /**
     * Every field defaults to null and is passed through as given. subtitleLanguage follows
     * readLang, so leaving readLang null also sends a null subtitle language.
     */
    suspend fun updateProfile(
        accessToken: String,
        displayName: String? = null,
        username: String? = null,
        defaultTone: String? = null,
        speakLang: String? = null,
        readLang: String? = null,
    ): MeResponse = wrap {
        api.updateMe(
            bearer(accessToken),
            UpdateMeRequest(
                speakLanguage = speakLang,
                readLanguage = readLang,
                subtitleLanguage = readLang,
                displayName = displayName,
                username = username,
                defaultTone = defaultTone,
            )
        )
    }

    suspend fun listChats(accessToken: String): List<ChatResponse> =
        wrap { api.listChats(bearer(accessToken)) }

    /**
     * The chatType string selects the kind of chat. A direct chat sends only the peer id, while
     * createGroup sends a title and member ids.
     */
    suspend fun createDirect(accessToken: String, peerUserId: String): ChatResponse =
        wrap { api.createChat(bearer(accessToken), CreateChatRequest(chatType = "direct", peerUserId = peerUserId)) }

    suspend fun createGroup(
        accessToken: String,
        title: String,
        memberIds: List<String>,
    ): ChatResponse = wrap {
        api.createChat(
            bearer(accessToken),
            CreateChatRequest(chatType = "group", title = title, memberIds = memberIds)
        )
    }

    suspend fun listMessages(accessToken: String, chatId: String): List<MessageResponse> =
        wrap { api.listMessages(bearer(accessToken), chatId) }

    suspend fun sendMessage(
        accessToken: String,
        chatId: String,
        text: String,
        sourceLang: String?,
        tone: String? = null,
    ): MessageResponse = wrap {
        // A new random client id is generated on every call, so calling again with the same
        // text produces a different id.
        api.sendMessage(
            bearer(accessToken),
            chatId,
            SendMessageRequest(
                text = text,
                sourceLang = sourceLang,
                tone = tone,
                clientId = UUID.randomUUID().toString()
            )
        )
    }

    suspend fun search(accessToken: String, query: String): List<SearchUserHit> =
        wrap { api.search(bearer(accessToken), query) }

    suspend fun listContacts(accessToken: String): List<SearchUserHit> =
        wrap { api.listContacts(bearer(accessToken)) }

    suspend fun addContact(accessToken: String, userId: String) {
        wrapEmpty { api.addContact(bearer(accessToken), UserIdBody(userId)) }
    }

    suspend fun blockUser(accessToken: String, userId: String) {
        wrapEmpty { api.blockUser(bearer(accessToken), UserIdBody(userId)) }
    }

    suspend fun translationSettings(accessToken: String): TranslationSettingsResponse =
        wrap { api.translationSettings(bearer(accessToken)) }

    suspend fun updateTranslationSettings(
        accessToken: String,
        autoTranslate: Boolean? = null,
        showOriginal: Boolean? = null,
        offlineEnabled: Boolean? = null,
    ): TranslationSettingsResponse = wrap {
        api.updateTranslationSettings(
            bearer(accessToken),
            UpdateTranslationSettingsRequest(
                autoTranslate = autoTranslate,
                showOriginal = showOriginal,
                offlineEnabled = offlineEnabled,
            )
        )
    }

    suspend fun offlinePacks(accessToken: String): List<OfflinePackResponse> =
        wrap { api.offlinePacks(bearer(accessToken)) }

    suspend fun markPackDownloaded(accessToken: String, lang: String, version: String) {
        wrapEmpty { api.markPackDownloaded(bearer(accessToken), DownloadPackRequest(lang, version)) }
    }

    suspend fun reportMessage(
        accessToken: String,
        messageId: String,
        userId: String? = null,
        notes: String? = null,
    ) {
        wrapEmpty { api.reportMessage(bearer(accessToken), messageId, ReportRequest(userId, notes)) }
    }

    /**
     * Only local session data is cleared; no request is sent to the server.
     */
    suspend fun logout() {
        sessionStore.clear()
    }

    // Turns HTTP errors into CynoraApiException with a readable message.
    private suspend fun <T> wrap(block: suspend () -> T): T =
        try {
            // Only HttpException is translated. Other failures, such as network I/O errors,
            // propagate unchanged.
            block()
        } catch (e: HttpException) {
            throw e.toApiException()
        }

    /**
     * Retrofit does not throw for a non-2xx Response<Void>, so the status is checked here as well
     * as catching HttpException.
     */
    private suspend fun wrapEmpty(block: suspend () -> Response<Void>) {
        try {
            val res = block()
            if (!res.isSuccessful) {
                // For example, a 404 whose body is {"error":"not found"} becomes
                // CynoraApiException(404, "not found").
                throw CynoraApiException(res.code(), parseError(res.errorBody()?.string(), res.message()))
            }
        } catch (e: HttpException) {
            throw e.toApiException()
        }
    }

    private fun HttpException.toApiException(): CynoraApiException {
        // Reading string() consumes the error body, so it is read once and passed on as text.
        val body = response()?.errorBody()?.string()
        return CynoraApiException(code(), parseError(body, message()))
    }

    private fun parseError(body: String?, fallback: String?): String {
        // A null body is parsed as an empty string, and runCatching turns any parse failure,
        // including empty or non-JSON text, into null.
        val msg = runCatching { errorAdapter.fromJson(body.orEmpty()) }.getOrNull()
        // The fallback order is error, then message, then the raw non-blank body, then the HTTP
        // status message, then "Request failed". For example, the body {"message":"too many"}
        // yields "too many", a non-JSON body "Bad gateway" is returned as is, and a blank body
        // with status message "Not Found" yields "Not Found".
        return msg?.error ?: msg?.message ?: body?.takeIf { it.isNotBlank() } ?: fallback ?: "Request failed"
    }
}

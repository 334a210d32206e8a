/*
 * STAND-IN for the Cynora backend, which can't be had here: a small in-memory server on 127.0.0.1
 * that serves every endpoint of data/api/CynoraApi.kt with the DTOs' JSON names. OTP codes are
 * drawn at random and handed back as dev_otp; every authenticated call checks its bearer token.
 * Translation is a stand-in too: a translation's body is the original text tagged with its target
 * language, e.g. "[fr] hello". Errors answer {"error": "..."} with 400, 401, 404 or 409.
 */
package app.cynora.stub

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID

class CynoraStubServer private constructor(private val http: HttpServer) {
    private class Failure(val status: Int, message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter<Any>(Any::class.java).serializeNulls()
    private val mapAdapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val random = SecureRandom()

    val users = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val otps = HashMap<String, String>()
    val accessTokens = HashMap<String, String>()
    private val refreshTokens = HashMap<String, String>()
    val contacts = HashMap<String, MutableSet<String>>()
    val blocks = HashMap<String, MutableSet<String>>()
    val reports = ArrayList<Map<String, Any?>>()
    private val chats = LinkedHashMap<String, Map<String, Any?>>()
    val messages = ArrayList<MutableMap<String, Any?>>()
    val settings = HashMap<String, MutableMap<String, Any?>>()
    val downloadedPacks = HashMap<String, MutableSet<String>>()
    private val packs = listOf("fr" to "1.2.0", "es" to "1.1.0", "pt" to "1.0.3", "ja" to "0.9.1")

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { route(ex.requestMethod, ex.requestURI.path, query(ex.requestURI.rawQuery), ex) }
        } catch (f: Failure) {
            f.status to mapOf("error" to f.message)
        } catch (e: Exception) {
            400 to mapOf("error" to (e.message ?: "bad request"))
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1)
        } else {
            val bytes = json.toJson(body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, Charsets.UTF_8)
        }

    private fun body(ex: HttpExchange): Map<String, Any?> {
        val text = ex.requestBody.readBytes().decodeToString()
        return if (text.isBlank()) emptyMap() else mapAdapter.fromJson(text) ?: emptyMap()
    }

    private fun me(ex: HttpExchange): MutableMap<String, Any?> {
        val header = ex.requestHeaders.getFirst("Authorization") ?: throw Failure(401, "missing bearer token")
        val userId = accessTokens[header.removePrefix("Bearer ").trim()] ?: throw Failure(401, "unknown token")
        return users.getValue(userId)
    }

    private fun text(b: Map<String, Any?>, key: String): String =
        (b[key] as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "$key is required")

    private fun user(id: String) = users[id] ?: throw Failure(404, "unknown user")

    private fun challenge(phone: String): Map<String, Any?> {
        val code = (0 until 6).map { random.nextInt(10) }.joinToString("")
        otps[phone] = code
        return mapOf("challenge_id" to UUID.randomUUID().toString(), "expires_in" to 300, "dev_otp" to code, "message" to "Code sent to $phone")
    }

    private fun tokens(userId: String): Map<String, Any?> {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return mapOf("access_token" to access, "refresh_token" to refresh)
    }

    private fun hit(u: Map<String, Any?>) =
        mapOf("id" to u["id"], "display_name" to u["display_name"], "username" to u["username"], "primary_lang" to u["primary_lang"])

    @Suppress("UNCHECKED_CAST")
    private fun members(chat: Map<String, Any?>) = chat["member_ids"] as List<String>

    private fun chatFor(chat: Map<String, Any?>, viewer: String): Map<String, Any?> {
        val title = chat["title"] ?: members(chat).firstOrNull { it != viewer }?.let { users[it]?.get("display_name") }
        return mapOf("id" to chat["id"], "chat_type" to chat["chat_type"], "title" to title)
    }

    private fun memberChat(id: String, userId: String): Map<String, Any?> =
        chats[id]?.takeIf { userId in members(it) } ?: throw Failure(404, "unknown chat")

    private fun route(method: String, path: String, q: Map<String, String>, ex: HttpExchange): Pair<Int, Any?> {
        val parts = path.trim('/').split("/")
        return when {
            method == "POST" && path == "/v1/auth/signup" -> {
                val b = body(ex)
                val phone = text(b, "phone")
                if (users.values.any { it["phone"] == phone }) throw Failure(409, "phone already registered")
                val id = "u" + (users.size + 1)
                users[id] = mutableMapOf(
                    "id" to id, "phone" to phone, "email" to (b["email"] as? String ?: ""),
                    "display_name" to (b["display_name"] as? String ?: phone), "username" to null,
                    "primary_lang" to "en", "speak_lang" to "en", "read_lang" to "en", "default_tone" to null,
                )
                200 to challenge(phone)
            }
            method == "POST" && path == "/v1/auth/login" -> {
                val phone = text(body(ex), "phone")
                if (users.values.none { it["phone"] == phone }) throw Failure(404, "no account for this phone")
                200 to challenge(phone)
            }
            method == "POST" && path == "/v1/auth/verify" -> {
                val b = body(ex)
                val phone = text(b, "phone")
                if (otps[phone] == null || otps[phone] != b["otp"]) throw Failure(401, "wrong code")
                otps.remove(phone)
                200 to tokens(users.values.first { it["phone"] == phone }["id"] as String)
            }
            method == "POST" && path == "/v1/auth/refresh" -> {
                val userId = refreshTokens.remove(text(body(ex), "refresh_token")) ?: throw Failure(401, "unknown refresh token")
                200 to tokens(userId)
            }
            path == "/v1/me" && method == "GET" -> 200 to me(ex)
            path == "/v1/me" && method == "PATCH" -> {
                val u = me(ex)
                val b = body(ex)
                listOf("speak_lang", "read_lang", "primary_lang", "display_name", "username", "default_tone")
                    .forEach { key -> (b[key] as? String)?.let { u[key] = it } }
                // Primary language is the one a person writes in, unless the request names it.
                if (b["primary_lang"] == null) (b["speak_lang"] as? String)?.let { u["primary_lang"] = it }
                200 to u
            }
            method == "GET" && path == "/v1/search" -> {
                val u = me(ex)
                val term = q["q"].orEmpty().trim()
                200 to users.values.filter { other ->
                    other["id"] != u["id"] && term.isNotEmpty() &&
                        listOf(other["display_name"], other["username"]).any { (it as? String)?.contains(term, ignoreCase = true) == true }
                }.map(::hit)
            }
            path == "/v1/contacts" && method == "GET" -> 200 to contacts[me(ex)["id"]].orEmpty().map { hit(user(it)) }
            path == "/v1/contacts" && method == "POST" -> {
                val u = me(ex)
                val other = user(text(body(ex), "user_id"))
                contacts.getOrPut(u["id"] as String) { LinkedHashSet() }.add(other["id"] as String)
                204 to null
            }
            path == "/v1/blocks" && method == "POST" -> {
                val u = me(ex)
                val other = user(text(body(ex), "user_id"))
                blocks.getOrPut(u["id"] as String) { LinkedHashSet() }.add(other["id"] as String)
                204 to null
            }
            path == "/v1/chats" && method == "GET" -> {
                val id = me(ex)["id"] as String
                200 to chats.values.filter { id in members(it) }.reversed().map { chatFor(it, id) }
            }
            path == "/v1/chats" && method == "POST" -> {
                val id = me(ex)["id"] as String
                val b = body(ex)
                val chat = when (b["chat_type"]) {
                    "direct" -> {
                        val peer = user(text(b, "peer_user_id"))["id"] as String
                        chats.values.firstOrNull { it["chat_type"] == "direct" && members(it).toSet() == setOf(id, peer) }
                            ?: mapOf("id" to "c" + (chats.size + 1), "chat_type" to "direct", "title" to null, "member_ids" to listOf(id, peer))
                    }
                    "group" -> {
                        val title = text(b, "title")
                        val others = (b["member_ids"] as? List<*>).orEmpty().map { user(it.toString())["id"] as String }
                        if (others.isEmpty()) throw Failure(400, "member_ids is required")
                        mapOf("id" to "c" + (chats.size + 1), "chat_type" to "group", "title" to title, "member_ids" to (listOf(id) + others).distinct())
                    }
                    else -> throw Failure(400, "chat_type must be direct or group")
                }
                chats[chat["id"] as String] = chat
                200 to chatFor(chat, id)
            }
            parts.size == 4 && parts[1] == "chats" && parts[3] == "messages" && method == "GET" -> {
                val u = me(ex)
                val chat = memberChat(parts[2], u["id"] as String)
                val limit = q["limit"]?.toIntOrNull() ?: 50
                // The reader's own language leads each message's translations.
                200 to messages.filter { it["chat_id"] == chat["id"] }.takeLast(limit).map { m ->
                    m + ("translations" to (m["translations"] as List<Map<String, Any?>>).sortedByDescending { it["target_lang"] == u["read_lang"] })
                }
            }
            parts.size == 4 && parts[1] == "chats" && parts[3] == "messages" && method == "POST" -> {
                val u = me(ex)
                val chat = memberChat(parts[2], u["id"] as String)
                val b = body(ex)
                val original = text(b, "text")
                val targets = members(chat).filter { it != u["id"] }.map { users.getValue(it)["read_lang"] as String }.distinct()
                val message = mutableMapOf<String, Any?>(
                    "id" to "m" + (messages.size + 1), "chat_id" to chat["id"], "sender_id" to u["id"],
                    "client_id" to b["client_id"], "source_text" to original,
                    "source_lang" to ((b["source_lang"] as? String) ?: u["speak_lang"]), "tone" to b["tone"],
                    "kind" to "text", "created_at" to Instant.now().toString(),
                    "translations" to targets.map { mapOf("target_lang" to it, "body" to "[$it] $original", "status" to "ok") },
                )
                messages.add(message)
                200 to message
            }
            parts.size == 4 && parts[1] == "messages" && parts[3] == "report" && method == "POST" -> {
                val u = me(ex)
                if (messages.none { it["id"] == parts[2] }) throw Failure(404, "unknown message")
                val b = body(ex)
                reports.add(mapOf("reporter" to u["id"], "message_id" to parts[2], "user_id" to b["user_id"], "notes" to b["notes"]))
                204 to null
            }
            path == "/v1/translate/settings" -> {
                val s = settings.getOrPut(me(ex)["id"] as String) {
                    mutableMapOf("auto_translate" to true, "show_original" to true, "offline_enabled" to false)
                }
                if (method == "PATCH") body(ex).forEach { (k, v) -> if (k in s && v is Boolean) s[k] = v }
                200 to s
            }
            method == "GET" && path == "/v1/translate/packs" -> {
                me(ex)
                200 to packs.map { (lang, version) ->
                    val sum = MessageDigest.getInstance("SHA-256").digest("$lang-$version".toByteArray()).joinToString("") { "%02x".format(it) }
                    mapOf("lang" to lang, "version" to version, "url" to "$baseUrl/packs/$lang-$version.bin", "checksum" to "sha256:$sum", "size_bytes" to 1_000_000 + lang.hashCode() % 1000)
                }
            }
            method == "POST" && path == "/v1/translate/packs/downloaded" -> {
                val u = me(ex)
                val b = body(ex)
                val lang = text(b, "lang")
                if (packs.none { it.first == lang && it.second == b["version"] }) throw Failure(404, "unknown pack")
                downloadedPacks.getOrPut(u["id"] as String) { LinkedHashSet() }.add(lang)
                204 to null
            }
            else -> throw Failure(404, "not found")
        }
    }

    companion object {
        /** Starts a server on 127.0.0.1 at the given port; 0 picks a free one. */
        fun start(port: Int = 0): CynoraStubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = CynoraStubServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}

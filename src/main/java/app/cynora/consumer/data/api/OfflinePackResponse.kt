/*
 * Describes a downloadable language pack by its URL, version, checksum and byte size.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

data class OfflinePackResponse(
    val lang: String,
    val version: String,
    val url: String,
    val checksum: String,
    @Json(name = "size_bytes") val sizeBytes: Long = 0L,
)

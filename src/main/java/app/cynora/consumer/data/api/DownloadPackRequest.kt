package app.cynora.consumer.data.api

/** Body for POST /v1/translate/packs/downloaded. */
data class DownloadPackRequest(
    val lang: String,
    val version: String,
)

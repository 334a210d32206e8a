package app.cynora.consumer.data.api

/** An error body from the backend: {"error": "..."} or {"message": "..."}. */
data class ApiErrorBody(
    val error: String? = null,
    val message: String? = null,
)

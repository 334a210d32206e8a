/*
 * Report request body whose user_id and notes both default to null.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

data class ReportRequest(
    @Json(name = "user_id") val userId: String? = null,
    val notes: String? = null,
)

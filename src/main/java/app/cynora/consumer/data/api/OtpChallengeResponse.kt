/*
 * Models the reply to an OTP request, where every field is nullable and defaults to null when
 * absent.
 */
package app.cynora.consumer.data.api

import com.squareup.moshi.Json

data class OtpChallengeResponse(
    @Json(name = "challenge_id") val challengeId: String? = null,
    @Json(name = "expires_in") val expiresIn: Long? = null,
    // Dev-only convenience: the OTP as returned inline by the backend.
    @Json(name = "dev_otp") val devOtp: String? = null,
    val message: String? = null,
)

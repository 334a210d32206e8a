/*
 * Pairs a phone number with its one-time code for verification.
 */
package app.cynora.consumer.data.api

data class VerifyRequest(
    val phone: String,
    val otp: String
)

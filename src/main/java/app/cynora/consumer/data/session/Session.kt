/*
 * Snapshot of stored tokens and identity, all fields optional.
 */
package app.cynora.consumer.data.session

data class Session(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val phone: String? = null,
    val userId: String? = null
) {
    /**
     * A blank token counts as logged out.
     */
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()
}

/*
 * Builds the Retrofit service for the Cynora backend. The server's address is the system property
 * cynora.api.url when it is set, else BuildConfig.API_BASE_URL; the service is rebuilt when that
 * address changes, so callers read ApiClient.api each time.
 */
package app.cynora.consumer.data.api

import app.cynora.consumer.BuildConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private var built: Pair<String, CynoraApi>? = null

    val api: CynoraApi
        @Synchronized get() {
            val url = System.getProperty("cynora.api.url") ?: BuildConfig.API_BASE_URL
            built?.takeIf { it.first == url }?.let { return it.second }
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(CynoraApi::class.java)
            built = url to service
            return service
        }

    /** Builds the service ahead of the first call. */
    fun warm() {
        api
    }
}

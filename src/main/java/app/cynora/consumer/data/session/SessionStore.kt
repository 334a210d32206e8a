/*
 * Persists the session in Preferences DataStore and exposes it as a flow of Session values. Writes
 * go through saveTokens, saveUserId and clear, each a single edit, and every committed edit
 * re-emits on session.
 */
package app.cynora.consumer.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one session file, shared by every SessionStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

class SessionStore(private val context: Context) {
    private object Keys {
        val ACCESS = stringPreferencesKey("access_token")
        val REFRESH = stringPreferencesKey("refresh_token")
        val PHONE = stringPreferencesKey("phone")
        val USER_ID = stringPreferencesKey("user_id")
    }

    /**
     * Missing keys map to null, so an empty store yields a logged-out Session.
     */
    val session: Flow<Session> = context.dataStore.data.map {
        Session(
            accessToken = it[Keys.ACCESS],
            refreshToken = it[Keys.REFRESH],
            phone = it[Keys.PHONE],
            userId = it[Keys.USER_ID]
        )
    }

    suspend fun saveTokens(accessToken: String, refreshToken: String, phone: String? = null, userId: String? = null) {
        context.dataStore.edit {
            it[Keys.ACCESS] = accessToken
            it[Keys.REFRESH] = refreshToken
            // A null phone or userId keeps any stored value instead of erasing it.
            if (phone != null) it[Keys.PHONE] = phone
            if (userId != null) it[Keys.USER_ID] = userId
        }
    }

    suspend fun saveUserId(userId: String) {
        context.dataStore.edit { it[Keys.USER_ID] = userId }
    }

    suspend fun clear() {
        // Removes every key in this store, not only the four session keys.
        context.dataStore.edit { it.clear() }
    }
}

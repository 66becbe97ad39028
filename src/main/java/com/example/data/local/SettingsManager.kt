/*
 * Stores a POS connection (base URL, API key, API secret, user email and language) in a
 * Preferences DataStore and reads it back as a flow. posConnectionFlow emits again each time the
 * stored values change. saveConnection, updateLanguage and clear each write inside one edit
 * transaction. The companion keys link those writes to the fields the flow reads.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at top level, so every SettingsManager uses this same "arampos_settings" store.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "arampos_settings")

class SettingsManager(private val context: Context) {
    val posConnectionFlow: Flow<PosConnection?> = context.dataStore.data.map { preferences ->
        val baseUrl = preferences[BASE_URL]
        val apiKey = preferences[API_KEY]
        val apiSecret = preferences[API_SECRET]
        val userEmail = preferences[USER_EMAIL]
        val language = preferences[LANGUAGE] ?: "ar"

        // Emits null unless the URL, key and secret are all non-blank. A missing email becomes ""
        // and a missing language becomes "ar", so an email stored alone still gives null.
        if (!baseUrl.isNullOrBlank() && !apiKey.isNullOrBlank() && !apiSecret.isNullOrBlank()) {
            PosConnection(baseUrl, apiKey, apiSecret, userEmail ?: "", language)
        } else {
            null
        }
    }

    suspend fun saveConnection(connection: PosConnection) {
        context.dataStore.edit { preferences ->
            preferences[BASE_URL] = connection.baseUrl
            preferences[API_KEY] = connection.apiKey
            preferences[API_SECRET] = connection.apiSecret
            preferences[USER_EMAIL] = connection.userEmail
            preferences[LANGUAGE] = connection.language
        }
    }

    // Changes only the language; with no saved connection, the flow keeps emitting null.
    suspend fun updateLanguage(language: String) {
        context.dataStore.edit { preferences ->
            preferences[LANGUAGE] = language
        }
    }

    // Removes every key, so the flow emits null afterwards.
    suspend fun clear() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    companion object {
        val BASE_URL: Preferences.Key<String> = stringPreferencesKey("base_url")
        val API_KEY: Preferences.Key<String> = stringPreferencesKey("api_key")
        val API_SECRET: Preferences.Key<String> = stringPreferencesKey("api_secret")
        val USER_EMAIL: Preferences.Key<String> = stringPreferencesKey("user_email")
        val LANGUAGE: Preferences.Key<String> = stringPreferencesKey("language")
    }
}

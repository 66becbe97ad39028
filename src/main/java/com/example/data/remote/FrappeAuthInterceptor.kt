/*
 * Rewrites every outgoing OkHttp request before it is sent: it attaches a token Authorization
 * header and, for app-specific endpoints, the device's Android ID. Credentials come from the two
 * volatile fields, which updateCredentials may replace from another thread. Only when either field
 * is missing or blank does it read the stored connection from SettingsManager. Requests to other
 * URLs get only the Authorization header, and no header at all if neither source has a key.
 */
package com.example.data.remote

import android.content.Context
import android.provider.Settings
import com.example.data.local.SettingsManager
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class FrappeAuthInterceptor(
    private val settingsManager: SettingsManager,
    private val context: Context,
    @Volatile private var apiKey: String? = null,
    @Volatile private var apiSecret: String? = null
) : Interceptor {

    /**
     * Takes effect from the next intercepted request; values are stored as given and trimmed only
     * at use.
     */
    fun updateCredentials(key: String, secret: String) {
        this.apiKey = key
        this.apiSecret = secret
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        val url = originalRequest.url
        val urlString = url.toString()
        
        val trimmedKey = apiKey?.trim()
        val trimmedSecret = apiSecret?.trim()

        // Try using in-memory credentials first, fall back to the stored connection only if not provided
        if (!trimmedKey.isNullOrEmpty() && !trimmedSecret.isNullOrEmpty()) {
            requestBuilder.header("Authorization", "token $trimmedKey:$trimmedSecret")
        } else {
            // runBlocking holds the thread running the request until the flow yields its first
            // value; a flow that completes without emitting gives null and no header.
            val connection = runBlocking {
                settingsManager.posConnectionFlow.firstOrNull()
            }
            // Stored values are used untrimmed, and only the key is checked for emptiness.
            if (connection != null && connection.apiKey.isNotEmpty()) {
                requestBuilder.header("Authorization", "token ${connection.apiKey}:${connection.apiSecret}")
            }
        }
        
        // Any failure reading the ID becomes an empty string so the request still goes out.
        val deviceId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }

        // Matching is by substring of the whole URL string, including host and query.
        val isAppEndpoint = urlString.contains("arampos_backend") || urlString.contains("alwasf_pos")
        if (isAppEndpoint) {
            requestBuilder.header("X-Android-ID", deviceId)
            requestBuilder.header("X-Android-Id", deviceId)
            requestBuilder.header("Android-ID", deviceId)
            requestBuilder.header("android_id", deviceId)
            requestBuilder.header("android-id", deviceId)
            requestBuilder.header("X-Device-ID", deviceId)

            // The query parameters are added only when the URL lacks android_id and the ID is
            // known, while the headers above are set even with an empty ID.
            if (url.queryParameter("android_id") == null && deviceId.isNotEmpty()) {
                val newUrl = url.newBuilder()
                    .addQueryParameter("android_id", deviceId)
                    .addQueryParameter("android-id", deviceId)
                    .build()
                requestBuilder.url(newUrl)
            }
        }

        val newRequest = requestBuilder.build()
        return chain.proceed(newRequest)
    }
}
